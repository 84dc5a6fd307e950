/*
 * Shows one problem passed in by the launching Intent and sends its edited text and cost back to a
 * server. onCreate reads the pid, problem, cost and phone extras, fills the id label and the two
 * edit fields, and wires the update button to updateProblem. updateProblem encodes the pid and the
 * trimmed edited values into a query suffix and runs a local AsyncTask. That task issues the GET
 * request behind a progress dialog, reads the whole reply and shows it in a toast. The pid cannot
 * be edited here; it is always the value from the Intent.
 */
package com.evneno.project.helpme;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Update_problems extends AppCompatActivity {
    TextView TV_PID;
    EditText ET_PROBLEM,ET_COST;
    Button BT_UPDATE;

    /**
     * Filled from the Intent in onCreate; pid1 is the key sent with every update.
     */
    String pid1,problem1,cost1,phone1;
    private static final String UPDATE_PROBLEM_URL="http://helpme-server.example/user/updateProblems.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_problems);

        TV_PID=(TextView)findViewById(R.id.UPS_pid);
        ET_PROBLEM=(EditText)findViewById(R.id.UPS_problemid);
        ET_COST=(EditText)findViewById(R.id.UPS_cost_id);
        BT_UPDATE=(Button)findViewById(R.id.UPS_updateid);

        Intent intent=getIntent();
        // With no Intent these fields stay null, and setText then shows empty text.
        if(intent!=null) {
            pid1 = intent.getStringExtra("pid");
            problem1 = intent.getStringExtra("problem");
            cost1 = intent.getStringExtra("cost");
            phone1 = intent.getStringExtra("phone");
        }


            TV_PID.setText(pid1);
            ET_PROBLEM.setText(problem1);
            ET_COST.setText(cost1);

            BT_UPDATE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                   updateProblem();

                }
            });

    }

    // URL-encodes a query parameter value
    private static String encode(String value) {
        try {
            // String.valueOf turns a null value into the text "null" rather than failing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    public void updateProblem() {
        String pid = pid1;
         String problem = ET_PROBLEM.getText().toString().trim();
        String cost = ET_COST.getText().toString().trim();
        // For example, pid 7, problem ' Leak fix ' and cost '30' give
        // '?pid=7&problem=Leak+fix&cost=30'; the values are trimmed but not lower-cased.
        String urlSuffix =
                "?pid="+encode(pid)+"&problem="+encode(problem)+"&cost="+encode(cost);

        class UpdateProblem extends AsyncTask<String, Void, String> {

            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Uses the activity itself as the dialog's context; the dialog is cancelable and
                // dismissed in onPostExecute.
                loading = ProgressDialog.show(Update_problems.this, "Please Wait", null, true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                loading.dismiss();
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }


            @Override
            protected String doInBackground(String... params) {
                String result;
                // params[0] is the suffix from updateProblem, appended straight to the base
                // address.
                String link = UPDATE_PROBLEM_URL + params[0];
                try {
                    URL url = new URL(link);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // getInputStream sends the request as a GET and throws on an HTTP error
                    // status, which the catch turns into a message string.
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferReader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    result = sb.toString();
                    return result;
                } catch (Exception e) {

                    // Every path returns a string, so onPostExecute always has something to show.
                    return "Eror " + e;
                }
            }
        }

        UpdateProblem ur = new UpdateProblem();
        ur.execute(urlSuffix);
    }
}
