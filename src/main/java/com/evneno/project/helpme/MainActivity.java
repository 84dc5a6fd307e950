/*
 * Runs the launcher's login. The button trims and lower-cases both fields, then checks
 * connectivity and blanks. An AsyncTask then sends the values URL-encoded in a GET query to the
 * login page. The reply's first line decides the outcome: "success" opens HomePageActivity with
 * the e-mail as the "username" extra, and anything else is shown as a toast. The register and
 * forgotten-password buttons only start their screens.
 */
package com.evneno.project.helpme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class MainActivity extends AppCompatActivity {
    EditText email, password;
    Button login, register, forgetpass;
    private static final String LOGIN_URL = "http://helpme-api.example/user/login.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        email = (EditText) findViewById(R.id.email_id);
        password = (EditText) findViewById(R.id.password_id);
        login = (Button) findViewById(R.id.login_id);
        register = (Button) findViewById(R.id.register_id);
        forgetpass = (Button) findViewById(R.id.forgetpass_id);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, isOnline has already shown its toast, so the click simply ends.
                if (isOnline()) {
                    // lower case, as RegisterActivity stores them
                    String e1 = email.getText().toString().trim().toLowerCase();
                    String pass1 = password.getText().toString().trim().toLowerCase();
                    if (e1.equals("") || pass1.equals("")) {
                        Toast.makeText(MainActivity.this, "Please enter your Email and Password", Toast.LENGTH_SHORT).show();
                    } else {
                        login(e1, pass1);
                    }
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
            }
        });
        forgetpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Forgetpass.class));
            }
        });
    }

    /**
     * True only when an active network exists and reports itself both connected and available.
     * Otherwise it toasts and returns false, so callers need not show their own message.
     */
    public boolean isOnline() {
        ConnectivityManager conmgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = conmgr.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected() && netinfo.isAvailable()) {
            return true;
        }
        Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void login(final String e1, String pass1) {
        String urlSuffix = "?email=" + Uri.encode(e1) + "&password=" + Uri.encode(pass1);

        // e1 is final so this local class can capture it for the extra. The suffix travels as the
        // task's only parameter.
        class LoginUser extends AsyncTask<String, Void, String> {
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(MainActivity.this, "Please wait...", null, true, true);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                loading.dismiss();
                // The constant is compared first, so a null reply (an empty body) falls to the
                // toast branch instead of throwing here.
                if ("success".equals(response)) {
                    Intent intent = new Intent(MainActivity.this, HomePageActivity.class);
                    intent.putExtra("username", e1);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    URL url = new URL(LOGIN_URL + params[0]);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    // Only the first line is read, so the reply must put its verdict there; any
                    // later lines are ignored.
                    return bufferReader.readLine();
                } catch (Exception e) {
                    // Any failure, including a refused connection, becomes a string starting "Eror
                    // " followed by the exception's toString, which onPostExecute then toasts.
                    return "Eror " + e;
                }
            }
        }
        new LoginUser().execute(urlSuffix);
    }
}
