/*
 * Provides a screen where the user enters an email and asks the server to handle a forgotten
 * password. A click first runs isOnline, which shows its own toast when offline, then checks that
 * the trimmed email is not empty, then calls forget. forget builds a query suffix and runs an
 * AsyncTask: it shows a progress dialog on the UI thread, reads one line of the reply on a
 * background thread, and shows that line as a toast. Any request failure becomes a message
 * starting with "Eror ", which is shown like a normal reply.
 */
package com.evneno.project.helpme;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Forgetpass extends AppCompatActivity {
    public EditText editTextEmail;
    public Button send_pass;
    /**
     * Base endpoint. forget appends a suffix starting with "?" directly to it, so this must not
     * already carry a query string.
     */
    String address="http://helpme-api.example/user/forgetPassword.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editTextEmail=(EditText)findViewById(R.id.
                forgetpass_email_id);
        send_pass=(Button)findViewById(R.id.forgetpass_sendmail_id);

        send_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing else is needed when offline, because isOnline has already told the user.
                if(isOnline()){
                    // Trimming means input of only spaces, such as "   ", becomes "" and gets the
                    // prompt instead of a request.
                    String Email=editTextEmail.getText().toString().trim();
                    if(Email.equals("")){
                        Toast.makeText(Forgetpass.this, "Please Enter your registered Email", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        forget(Email);
                    }
                }
            }
        });
    }
    /**
     * Returns true only when there is an active network that is both connected and available.
     * Otherwise it shows a toast itself, so callers only need to check the result.
     */
    public boolean isOnline()
    {
        boolean online=false;
        ConnectivityManager conmgr=(ConnectivityManager)getApplicationContext().getSystemService (Context.CONNECTIVITY_SERVICE );
        NetworkInfo netinfo=conmgr.getActiveNetworkInfo();//conncetivity manager reads network information about current network connetion i.e both wifi and mobiledata information
        // getActiveNetworkInfo returns null when there is no active network, so the null test must
        // come first.
        if(netinfo!=null && netinfo.isConnected() && netinfo.isAvailable())
        {//Network is present and connected
            online=true;
        }
        else
        {
            Toast.makeText(getApplicationContext(),"No internet connection",Toast.LENGTH_SHORT).show();
        }
        return  online;
    }

    private void forget(String email) {
        String urlSuffix = "?email="+Uri.encode(email);

        class SendPassword extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(Forgetpass.this, "Please wait...", null, true, true);
            }
            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                loading.dismiss();
                // Prefixing "" turns a null reply into the text "null". readLine returns null when
                // the server sends an empty body.
                Toast.makeText(getApplicationContext(), ""+response, Toast.LENGTH_SHORT).show();
            }
            @Override
            protected String doInBackground(String... params) {
                String suffix=params[0];
                String result;
                try {
                    URL url = new URL(address+suffix);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    // Only the first line of the reply is read, and any later lines are ignored.
                    result=bufferReader.readLine();
                    bufferReader.close();
                    con.disconnect();
                } catch (Exception e) {
                    // HttpURLConnection.getInputStream throws for HTTP error statuses too, so
                    // server errors also end up here as a displayable string.
                    return "Eror " + e;
                }
                return result;
            }
        }
        SendPassword ur = new SendPassword();
        // urlSuffix arrives in doInBackground as params[0].
        ur.execute(urlSuffix);
    }
}
