/*
 * Lists the problems posted by one user. onCreate permits network use on the main thread, then
 * getdata runs synchronously. It builds a username query from the intent extra, GETs the endpoint,
 * reads the whole body and parses it as a JSON array of objects. Each object must carry P_id,
 * problem, cost, mobno and name. Every element becomes an entries row added to a ListAdapter1. The
 * pd, mob, name and cost arrays are filled by the same index but are not shown.
 */
package com.evneno.project.helpme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_problems_list extends AppCompatActivity  {
ListView lv;
    ListAdapter1 adapter;
    String address="http://helpme-api.example/user/GetMyPosts.php";
    InputStream is=null;
    String line=null,result=null;
    String json_string;
    //for json
    String JSON_STRING=null;
    /**
     * Initial size of 100, but getdata replaces these arrays with ones sized to the number of
     * elements in the reply.
     */
    String pd[]=new String[100];
    String mob[]=new String[100];
    String name[]=new String[100];
    String cost[]=new String[100];
    int i=0;
    //for getting data from json object
    String PID=null,PROBLEM=null,COST=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getdata opens the connection directly on the main thread. Without this policy Android
        // throws NetworkOnMainThreadException, so it must be set before getdata runs.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_problems_list);
        lv = (ListView) findViewById(R.id.MYLV_problems);

        adapter = new ListAdapter1(this, R.layout.list_row_layout);
        lv.setAdapter(adapter);
        try{
            getdata();
    }catch (Exception e)
    {
        Toast.makeText(getApplicationContext(),"Error11 "+e,Toast.LENGTH_LONG).show();
    }
    }

    private void getdata() {
        String email = "";
        Intent intent=getIntent();
        if(intent!=null){
            // A missing extra gives null. Uri.encode(null) returns null, which the concatenation
            // turns into "?username=null".
            email=intent.getStringExtra("username");
        }
        String s="?username="+Uri.encode(email);
        //connecting php and android
        HttpURLConnection con = null;
        try {
            URL url = new URL(address+s);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            // If the request fails, is stays null and the read below fails inside its own catch.
            // JSON_STRING then keeps its previous value, which is null on a first load.
            is=new BufferedInputStream(con.getInputStream());
        }catch (Exception e)
        {
            Toast.makeText(getApplicationContext(),"Error12 "+e,Toast.LENGTH_LONG).show();
        }

        try
        {
            //json
            BufferedReader br=new BufferedReader(new InputStreamReader(is));
            StringBuilder sb=new StringBuilder();
            while ((line=br.readLine())!=null)
            {
                // Lines are joined back with "\n", so the parser gets the whole body rather than
                // only the first line.
                sb.append(line+"\n");
            }
            is.close();//closing connection with system and server
            result=sb.toString();
            JSON_STRING=result;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not reading succeeded, so the connection is always released once it
            // was opened.
            if (con != null) con.disconnect();
        }
        try {
            // The body must be a top-level JSON array. "[]" gives zero-length arrays and no rows.
            JSONArray ja=new JSONArray(JSON_STRING);
            pd=new String[ja.length()];
            mob=new String[ja.length()];
            name=new String[ja.length()];
            cost=new String[ja.length()];
            JSONObject jo=null;
            for(int i=0;i<ja.length();i++){
                jo=ja.getJSONObject(i);
                // getString throws when a key is missing. That stops the loop, and rows added
                // before that element stay in the list.
                PID=jo.getString("P_id");
                PROBLEM=jo.getString("problem");
                pd[i]=PROBLEM;
                COST=jo.getString("cost");
                cost[i]=COST;
                mob[i]=jo.getString("mobno");
                name[i]=jo.getString("name");
                entries en=new entries(PID,PROBLEM,COST);
                // add also notifies the ListView, so each row shows up without a separate refresh.
                adapter.add(en);
            }

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
