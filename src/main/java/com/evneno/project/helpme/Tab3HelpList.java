/*
 * Lets a user manage their own posted problems: open a list of them, fetch one for editing, or
 * delete one. Edit and delete are keyed by a problem id and a password typed into this screen.
 * Each action first checks connectivity; edit and delete also require both fields to be non-empty,
 * then run a local AsyncTask that sends pid and password as a URL-encoded form POST and reads the
 * whole response. Delete only shows the server's reply, while edit parses the reply as a JSON
 * array, copies the first object's fields into this fragment's shared string fields and passes
 * them to Update_problems. The Show/Hide label toggles password masking, and onResume clears both
 * inputs.
 */
package com.evneno.project.helpme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab3HelpList extends Fragment {
    Button BT_MY_PROBLEMS, BT_EDIT, BT_DELETE;
    EditText ET_PID, ET_PASSWORD;
    TextView showpass1;
    /**
     * Written by the edit task's background thread and read in its onPostExecute on the UI thread;
     * reset to empty strings after each successful hand-off.
     */
    String JSON_STRING=null,PID=null,PROBLEM=null,COST=null,PHONE=null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab3helplist, container, false);
        ET_PID = (EditText) rootView.findViewById(R.id.HL_et_pid);
        ET_PASSWORD = (EditText) rootView.findViewById(R.id.HL_et_passwordid);
        BT_MY_PROBLEMS = (Button) rootView.findViewById(R.id.HL_bt_myproid);
        BT_EDIT = (Button) rootView.findViewById(R.id.HL_bt_epid);
        BT_DELETE = (Button) rootView.findViewById(R.id.HL_bt_dpid);
        showpass1=(TextView)rootView.findViewById(R.id.showpass1);
        showpass1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The label's own text holds the state: 'Show' means the password is currently
                // masked.
                if(showpass1.getText().toString().equalsIgnoreCase("Show"))
                {
                    ET_PASSWORD.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showpass1.setText("Hide");
                    // Puts the cursor back at the end of the text after the masking changes.
                    ET_PASSWORD.setSelection(ET_PASSWORD.getText().length());
                }
                else
                {
                    showpass1.setText("Show");
                    ET_PASSWORD.setTransformationMethod(new PasswordTransformationMethod());
                    ET_PASSWORD.setSelection(ET_PASSWORD.getText().length());
                }
            }
        });

        BT_MY_PROBLEMS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isOnline()) {
                    Intent intent = new Intent(getActivity(), My_problems_list.class);
                    // Passes HomePageActivity's static email under the key 'username', not
                    // anything entered on this screen.
                    intent.putExtra("username", HomePageActivity.email);
                    startActivity(intent);
                }
            }
        });
        BT_EDIT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isOnline()) {
                    // This check runs after isOnline, so when offline only the no-connection toast
                    // appears.
                    if (!ET_PID.getText().toString().equals("") && !ET_PASSWORD.getText().toString().equals("")) {
                        editProblem();
                    } else {
                        Toast.makeText(getContext(), "Sorry P_id & Password both are required", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        BT_DELETE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isOnline()) {
                    if (!ET_PID.getText().toString().equals("") && !ET_PASSWORD.getText().toString().equals("")) {
                        deleteProblem();
                    } else {
                        Toast.makeText(getContext(), "Sorry P_id & Password both are required", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        return rootView;
    }
    /**
     * Returns true only when an active network exists and reports itself connected and available;
     * otherwise it toasts and returns false.
     */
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
     * Reads and trims both fields, then runs DeleteBackgroundTask with pid as params[0] and
     * password as params[1].
     */
    private void deleteProblem() {
        String P_id = ET_PID.getText().toString().trim();
        String Password = ET_PASSWORD.getText().toString().trim();

        class DeleteBackgroundTask extends AsyncTask<String, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(getActivity(), "Please wait...", null, true, true);
            }

            @Override
            protected String doInBackground(String... params) {
                String deleteProblem_url = "http://helpme-server.example/user/deleteProblems.php";
                String pid = params[0];
                String password = params[1];
                try {
                    URL url = new URL(deleteProblem_url);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("POST");
                    // setDoOutput must be set before getOutputStream so that a request body can be
                    // written.
                    httpURLConnection.setDoOutput(true);
                    OutputStream OS = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                    // Form-encodes the body; for example, pid 12 and password 'a b' become
                    // 'pid=12&password=a+b'.
                    String data = URLEncoder.encode("pid", "UTF-8") + "=" + URLEncoder.encode(pid, "UTF-8") + "&" +
                            URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    OS.close();
                    //get servers responce
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    return sb.toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure, including an HTTP error status, becomes a message string for
                    // the toast.
                    return "Eror " + e;
                }

                return null+"22";
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String result) {
                // Shows whatever string came back, whether server text or an error message.
                loading.dismiss();
                Toast.makeText(getContext(),result,Toast.LENGTH_LONG).show();
            }
        }
        DeleteBackgroundTask backgroundTask = new DeleteBackgroundTask();
        backgroundTask.execute(P_id, Password);

    }

    /**
     * Reads and trims both fields and runs EditProblemBackgroundTask with them; on success the
     * task opens Update_problems.
     */
    private void editProblem() {
        final String P_id = ET_PID.getText().toString().trim();
        final String Password = ET_PASSWORD.getText().toString().trim();

        class EditProblemBackgroundTask extends AsyncTask<String, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(getActivity(), "Please wait...", null, true, true);
            }

            @Override
            protected String doInBackground(String... params) {
                String EditProblem_url = "http://helpme-server.example/user/editProblems.php";
                String pid = params[0];
                String password = params[1];
                // The first phase only stores the raw reply in JSON_STRING; any failure returns
                // null, which onPostExecute reports as invalid input.
                try {

                        URL url = new URL(EditProblem_url);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoOutput(true);
                        OutputStream OS = httpURLConnection.getOutputStream();
                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                        String data = URLEncoder.encode("pid", "UTF-8") + "=" + URLEncoder.encode(pid, "UTF-8") + "&" +
                                URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                        bufferedWriter.write(data);
                        bufferedWriter.flush();
                        bufferedWriter.close();
                        OS.close();
                        //get servers responce
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        String result = sb.toString();
                        JSON_STRING = result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }

                try {

                    // Expects a JSON array whose first object has P_id, problem, cost and mobno. A
                    // non-array reply, an empty array or a missing key throws a JSONException and
                    // also leads to null.
                    JSONArray ja = new JSONArray(JSON_STRING);
                    JSONObject jo = ja.getJSONObject(0);
                    PID = jo.getString("P_id");
                    PROBLEM = jo.getString("problem");
                    COST = jo.getString("cost");
                    PHONE = jo.getString("mobno");

                    // A non-null return means all four fields were set, which onPostExecute relies
                    // on.
                    return (JSON_STRING);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String result) {
                loading.dismiss();
                if (result != null) {
                    // These extra keys must match the ones Update_problems reads: pid, problem,
                    // cost and phone.
                    Intent i1 = new Intent(getActivity(), Update_problems.class);
                    i1.putExtra("pid", PID);
                    i1.putExtra("problem", PROBLEM);
                    i1.putExtra("cost", COST);
                    i1.putExtra("phone", PHONE);
                    startActivity(i1);
                    Toast.makeText(getContext(),"Now you can update your problem",Toast.LENGTH_SHORT).show();
                    // Clears the shared fields once the activity is started; the Intent already
                    // holds its own string values.
                    PID=""; PROBLEM=""; COST=""; PHONE="";
                } else {
                    Toast.makeText(getContext(),"Sorry invalid input data",Toast.LENGTH_SHORT).show();
                }
            }

        }

        EditProblemBackgroundTask backgroundTask = new EditProblemBackgroundTask();
        backgroundTask.execute(P_id,Password);
    }
    /**
     * Runs each time the fragment resumes, including on return from Update_problems or the list
     * screen, so the id and password are never left filled in.
     */
    public void onResume() {
        super.onResume();
        ET_PID.setText("");
        ET_PASSWORD.setText("");
    }
}
