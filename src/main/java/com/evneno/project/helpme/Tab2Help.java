/*
 * Shows a list of posted problems fetched from a server as a JSON array, and opens a detail screen
 * for a tapped row. getdata downloads the body with a blocking GET on the calling thread, which is
 * the UI thread both in onCreateView and in the swipe-to-refresh handler; the StrictMode policy
 * set first lets that network access run there. Each array element fills four parallel arrays and
 * adds one entries object to the shared static adapter. The item click handler reads the parallel
 * arrays by row position, so they must stay in step with the adapter contents.
 */
package com.evneno.project.helpme;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class Tab2Help extends Fragment {

    String address = "http://helpme-server.example/user/getdata.php";
    InputStream is = null;
    String line = null;
    String result = null;
    SwipeRefreshLayout swipeRefreshLayout;
    String json_string;
    /**
     * Starts as an empty JSON array, so parsing before any successful download yields no rows;
     * after a failed download it keeps the last successful body, and a refresh shows the old list
     * again.
     */
    String JSON_STRING = "[]";

    /**
     * Static, so it is shared across instances; onCreateView replaces it with a new adapter each
     * time the view is built.
     */
    static ListAdapter adapter;
    public static ListView lv;
    /**
     * The initial size of 100 is replaced in getdata by arrays sized to the JSON array length.
     */
    String[] pd = new String[100];
    String[] mob = new String[100];
    String[] name = new String[100];
    String[] cost = new String[100];

    int i = 0;
    String PID=null,PROBLEM=null,COST=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws RuntimeException{
        // Allows network calls on the current thread so that getdata's synchronous download can
        // run from onCreateView.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);
        View rootView = inflater.inflate(R.layout.activity_display_list_view, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        lv = (ListView) rootView.findViewById(R.id.LV_problems);

        adapter = new ListAdapter(getActivity(), R.layout.list_row_layout);
        lv.setAdapter(adapter);

        try {
            getdata();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error11 " + e, Toast.LENGTH_LONG).show();
        }


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the parallel arrays filled in getdata, which hold rows in the
                // same order they were added to the adapter.
                Intent i1 = new Intent(getActivity(), Info.class);
                i1.putExtra("name", name[position]);
                i1.putExtra("description", pd[position]);
                i1.putExtra("cost", cost[position]);
                i1.putExtra("mobno", mob[position]);
                startActivity(i1);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner stops right away, and isOnline has already shown its
                // toast; otherwise getdata stops it when it finishes.
                if (isOnline()) {
                    Toast.makeText(getContext(), "Your list refreshed", Toast.LENGTH_LONG).show();
                    getdata();
                } else
                    swipeRefreshLayout.setRefreshing(false);

            }
        });
        return rootView;
    }
    public boolean isOnline() //function for checking internet connection
    {
        boolean result = false;
        ConnectivityManager conmgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = conmgr.getActiveNetworkInfo();

        if (((netinfo != null)) && netinfo.isConnected() && netinfo.isAvailable()) {
            result = true;
        } else {
            Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_SHORT).show();
        }
        return result;
    }
    /**
     * Downloads the body, then clears the adapter, reparses JSON_STRING, refills the arrays and
     * rows, and stops the refresh spinner.
     */
    private void getdata()
    {
        HttpURLConnection con = null;
        try {
            URL url = new URL(address);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            is = new BufferedInputStream(con.getInputStream());
        }
        catch(Exception e)
        {
            // A connection failure leaves is unchanged, so the read below fails and is caught, and
            // JSON_STRING keeps its previous value.
            Toast.makeText(getContext(),"Error12 "+e,Toast.LENGTH_LONG).show();
        }
        try
        {
            BufferedReader br=new BufferedReader(new InputStreamReader(is));
            StringBuilder sb=new StringBuilder();
            while((line=br.readLine())!=null)
            {
                sb.append(line+"\n");
            }

            is.close();
            result=sb.toString();
            JSON_STRING=result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (con != null) con.disconnect();
        }
        // The adapter is cleared even when the download failed, then refilled from whatever
        // JSON_STRING holds.
        adapter.clear();
        adapter.addAll();
        try {

            // Each element needs P_id, problem, cost, mobno and name. A missing key throws a
            // JSONException that ends the loop with the earlier rows already added, while the
            // arrays keep their full length with null in the remaining slots.
            JSONArray ja=new JSONArray(JSON_STRING);
            pd=new String[ja.length()];
            mob=new String[ja.length()];
            name=new String[ja.length()];
            cost=new String[ja.length()];

            for(int i=0;i<ja.length();i++)
            {
                JSONObject jo=ja.getJSONObject(i);
                PID=jo.getString("P_id");
                PROBLEM=jo.getString("problem");
                pd[i]=PROBLEM;
                COST=jo.getString("cost");
                cost[i]=COST;
                mob[i]=jo.getString("mobno");
                name[i]=jo.getString("name");
                // The row object carries id, problem and cost; the mobile number and name live
                // only in the parallel arrays.
                entries en=new entries(PID,PROBLEM,COST);
                adapter.add(en);

            }

        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        // Reached after either caught failure, so a swipe refresh always ends.
        swipeRefreshLayout.setRefreshing(false);
    }

}
