/*
 * Collects a problem description and a cost from two text fields and sends them to a server as
 * query parameters of one GET request, together with the username taken from the hosting
 * activity's launch extras. The post button first checks that both fields are filled and that a
 * network is connected. postProblem then normalises the text, and sendProblem builds the query
 * suffix and hands it to a background AsyncTask. The task shows a progress dialog, reads the whole
 * response body and shows it in a toast. The clear button only empties the two fields.
 */
package com.evneno.project.helpme;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Tab1Post extends Fragment {
    /**
     * Base address only; sendProblem's suffix, which starts with '?', is appended to it directly,
     * so this string must not carry a query of its own.
     */
    private static final String POST_URL="http://helpme-server.example/user/postdata.php";
    EditText problem,cost;
    Button post,clear;
    /**
     * Read once in onCreateView and sent with every post; if the extra is missing this is null,
     * and encode then sends the text "null".
     */
    String username;

    /**
     * Holds each response line while the background task reads it.
     */
    String line = null;
    /**
     * Last full response body, stored by the background task just before it returns it to
     * onPostExecute.
     */
    String result = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        // All view lookups and listener setup share one try, so any failure skips the remaining
        // lines and is only reported as a toast.
        try {
            rootView = inflater.inflate(R.layout.tab1post, container, false);
            problem = (EditText) rootView.findViewById(R.id.problemid);
            cost = (EditText) rootView.findViewById(R.id.cost_Id);
            post = (Button) rootView.findViewById(R.id.postid);
            clear = (Button) rootView.findViewById(R.id.clearid);

            // Chains through the activity's launch intent; if the intent has no extras bundle this
            // throws, the catch below reports it, and neither click listener is attached.
            username = (getActivity().getIntent().getExtras().getString("username"));

            post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This is only an empty check, so whitespace-only text passes here and is
                    // trimmed to an empty value in postProblem; the error is always shown on the
                    // problem field, even when only the cost is empty.
                    if (problem.getText().toString().equals("") || cost.getText().toString().equals("")) {
                        problem.setError("cant register..fill all fields");
                    } else {
                        // When offline, isOnline has already shown its toast, so nothing else
                        // happens.
                        if (isOnline()) {
                            postProblem();
                                                  }
                    }


                }
                // Returns true only when an active network exists and reports itself both
                // connected and available; otherwise it shows a toast and returns false.
                public boolean isOnline() //function for checking internet connection
                {
                    boolean result = false;
                    ConnectivityManager conmgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netinfo = conmgr.getActiveNetworkInfo();

                    if (((netinfo != null)) && netinfo.isConnected() && netinfo.isAvailable()) {
                        result = true;
                    } else {
                        Toast.makeText(getContext(), "no internet connection", Toast.LENGTH_SHORT).show();
                    }
                    return result;
                }
            });

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    problem.setText("");
                    cost.setText("");

                }
            });
        }
        catch(Exception e)
        {
            Toast.makeText(getContext(),"Error "+e,Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    private void postProblem()
    {

        try {

            // Both values are trimmed and lower-cased before sending, so for example ' Fix Tap '
            // goes out as 'fix tap'.
            String problem1 = problem.getText().toString().trim().toLowerCase();
            String cost1 = cost.getText().toString().trim().toLowerCase();
            sendProblem(problem1,cost1);
        }
        catch(Exception e)

        {
            Toast.makeText(getContext(),"Error1 "+e,Toast.LENGTH_LONG).show();
        }
    }

    // URL-encodes a query parameter value
    private static String encode(String value)
    {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private void sendProblem(String problem1,String cost1)
    {

        // For example, username 'a b', problem 'x&y' and cost '50' give
        // '?username=a+b&problem1=x%26y&cost1=50'.
        String urlSuffix = "?username="+encode(username)+"&problem1="+encode(problem1)+"&cost1="+encode(cost1);


        // Local AsyncTask: onPreExecute and onPostExecute run on the UI thread around
        // doInBackground, which runs off it.
        class PostProblem extends AsyncTask<String, Void, String> {
         ProgressDialog loading;

            @Override
            protected void onPreExecute()
            {

               try {
                    super.onPreExecute();
                    // Shows an indeterminate, cancelable dialog that onPostExecute dismisses.
                    loading = ProgressDialog.show(getActivity(), "Please wait...", null, true, true);
               }
                catch(Exception e)
                {
                    Toast.makeText(getContext(),"Error2 "+e,Toast.LENGTH_LONG);
                }

                }

            @Override
            protected void onPostExecute(String s) {
                try
                {
                    super.onPostExecute(s);
                    // If onPreExecute failed before creating the dialog, loading is null here and
                    // the exception goes to the catch below.
                    loading.dismiss();
                    Toast.makeText(getContext(),s,Toast.LENGTH_SHORT).show();
                }
                catch(Exception e)
                {
                    Toast.makeText(getContext(),"Error2 "+e,Toast.LENGTH_LONG).show();
                }

            }

            @Override
            protected String doInBackground(String... params) {

                // params[0] is the suffix built in sendProblem; it is appended to POST_URL with no
                // separator.
                String s=params[0];

                try {
                    URL url = new URL(POST_URL + s);

                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();


                    // getInputStream sends the request as a GET, the connection's default, and
                    // throws on an HTTP error status, which lands in the catch.
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();


                    // Rebuilds the body line by line with a newline after each, so the toast text
                    // ends in a trailing newline.
                    while ((line = bufferReader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    Tab1Post.this.result = sb.toString();

                    return Tab1Post.this.result;
                } catch (Exception e) {

                    // Any failure becomes a message string instead of an exception, so
                    // onPostExecute always has text to show.
                    return "Eror " + e;
                }
            }
        }
        PostProblem ur=new PostProblem();
        ur.execute(urlSuffix);
    }


}
