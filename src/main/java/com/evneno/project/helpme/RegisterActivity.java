/*
 * Registers a user through a one-time code sent by email. generateOtp calls sendOtp, which GETs
 * the send-OTP endpoint with the email and stores the first line of the reply in server_otp.
 * signup calls registerUser, which validates the form and then calls register. register compares
 * the typed OTP with server_otp before sending all the fields as query parameters. After each
 * registration reply server_otp is cleared. So the steps must happen in order: request an OTP,
 * enter it, then sign up once per OTP. showpass toggles whether the password field is masked.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RegisterActivity extends AppCompatActivity {
    EditText fullname, college, department, year, email, password, confirmp, phone,otp;
    Button signup,generateOtp;
    String pass1,e1;
    TextView showpass;
    /**
     * Null until a sendOtp reply arrives. It is written on the background thread, read in register
     * on the UI thread, and reset after every registration request.
     */
    String server_otp=null;
    private static final String REGISTER_URL = "http://helpme-api.example/user/reg.php";
    private static final String SEND_OTP_URL = "http://helpme-api.example/user/sendOtp.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fullname = (EditText) findViewById(R.id.fullname1id);
        college = (EditText) findViewById(R.id.college1id);
        department = (EditText) findViewById(R.id.department1id);
        year = (EditText) findViewById(R.id.year1id);
        email = (EditText) findViewById(R.id.email1id);
        password = (EditText) findViewById(R.id.pass1id);
        confirmp = (EditText) findViewById(R.id.cpass1id);
        phone = (EditText) findViewById(R.id.phone1id);
        signup = (Button) findViewById(R.id.signupid);
        showpass=(TextView)findViewById(R.id.showpass);
        otp=(EditText) findViewById(R.id.otp);
        generateOtp=(Button)findViewById(R.id.generateOtp);

        generateOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
        // Not trimmed here, so input of only spaces passes this check while sendOtp trims it to an
        // empty address.
        if(email.getText().toString().equals(""))
        {
            Toast.makeText(RegisterActivity.this, "Sorry Email fiels is empty", Toast.LENGTH_SHORT).show();
        }
        else {
            sendOtp();
        }
                }
            }
        });
        showpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text holds the state: "Show" means the password is currently masked.
                // The comparison ignores case.
                if(showpass.getText().toString().equalsIgnoreCase("Show"))
                {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showpass.setText("Hide");
                    // Moves the cursor back to the end after the transformation method is swapped.
                    password.setSelection(password.getText().length());
                }else
                {

                    showpass.setText("Show");
                    password.setTransformationMethod(new PasswordTransformationMethod());
                    password.setSelection(password.getText().length());
                }
            }
        });
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    registerUser();
                }
            }
        });
    }

    private void registerUser() {
        // Every field is lowercased, including password and confirmation, so "Secret" and "secret"
        // both send "secret".
        String fullname1 = fullname.getText().toString().trim().toLowerCase();
        String college1 = college.getText().toString().trim().toLowerCase();
        String d1 = department.getText().toString().trim().toLowerCase();
        String y1 = year.getText().toString().trim().toLowerCase();
        e1 = email.getText().toString().trim().toLowerCase();
        String emailPattern="[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        String otp1=otp.getText().toString().trim();
        pass1 = password.getText().toString().trim().toLowerCase();
        String conf = confirmp.getText().toString().trim().toLowerCase();
        String phone1 = phone.getText().toString().trim().toLowerCase();
        // All checks must hold to continue. The OTP is checked later, in register.
        if (e1.matches(emailPattern)&&conf.equals(pass1)&&phone1.length()==10&&!fullname1.equals("")&&!college1.equals("")&&!d1.equals("")&&!y1.equals("")&&!pass1.equals("")) {
            register(fullname1, college1, d1, y1,e1, pass1, conf, phone1,otp1);
        }
        else if (!fullname1.equals("") && !college1.equals("") && !d1.equals("") && !y1.equals("") && !e1.equals("") && !pass1.equals("") && !conf.equals("") && !phone1.equals("") )
        {
            if(!e1.matches(emailPattern))
            {
                email.setError("invalid email address");
            }
            else if (phone1.length()!=10)
            {
                phone.setError("please enter 10 digits only");
            }
            else {
                Toast.makeText(getApplicationContext(), "password & confirmPassword are not same", Toast.LENGTH_SHORT).show();
            }
        }

        else
        {
            // At least one field is empty. The OTP field is not part of this test.
            Toast.makeText(getApplicationContext(), "please fill all fields", Toast.LENGTH_SHORT).show();
        }
    }

    private void register(String fullname1, String college1, String d1, String y1, String e1, String pass1, String conf, String phone1,String otp1) {
        // If no OTP has arrived, server_otp is null and equals returns false, so registration is
        // blocked until sendOtp succeeds.
        if (!otp1.equals(server_otp))
        {
            Toast.makeText(this, "Please check the OTP", Toast.LENGTH_SHORT).show();
        }
        else {
            // Each value is percent-encoded. The OTP itself is not sent, and both password and
            // confirmation are.
            String urlSuffix = "?fullname1=" + Uri.encode(fullname1) + "&college1=" + Uri.encode(college1) + "&d1=" + Uri.encode(d1) + "&y1=" + Uri.encode(y1) + "&e1=" + Uri.encode(e1) + "&pass1=" + Uri.encode(pass1) + "&conf=" + Uri.encode(conf) + "&phone1=" + Uri.encode(phone1);
            class RegisterUser extends AsyncTask<String, Void, String> {
                ProgressDialog loading;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loading = ProgressDialog.show(RegisterActivity.this, "Please wait...", null, true, true);
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    loading.dismiss();
                    Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                    // Cleared on every reply, including failures shown as "Eror ...", so a retry
                    // needs a new OTP.
                    server_otp = null;
                }

                @Override
                protected String doInBackground(String... params) {
                    String suffix = params[0];
                    String result=null;

                    try {
                        URL url = new URL(REGISTER_URL + suffix);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        // Every line is kept and joined with "\n", so the toast shows the whole
                        // reply.
                        while ((result = bufferReader.readLine()) != null) {
                            sb.append(result+"\n");
                        }
                        bufferReader.close();
                        con.disconnect();
                        return sb.toString();
                    } catch (Exception e) {
                        // Failures come back as text starting with "Eror ", which onPostExecute
                        // shows like any reply.
                        return "Eror " + e;
                    }
                }
            }
            RegisterUser ur = new RegisterUser();
            ur.execute(urlSuffix);
        }
    }
    public void sendOtp()
    {
        String R_email=email.getText().toString().trim().toLowerCase();
        // The address is trimmed and lowercased, matching the form that registerUser sends.
        String urlSuffix=("?R_email="+Uri.encode(R_email));
        class SendOtp extends AsyncTask<String, Void, String> {
            ProgressDialog loading;
            /**
             * Set only on failure, in the background. onPostExecute reads it to choose the
             * message, and null means the request succeeded.
             */
            String error;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(RegisterActivity.this,"Please wait...",null,true,true);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                loading.dismiss();
                // On success a fixed prompt is shown instead of the reply, so the code never
                // appears on screen.
                Toast.makeText(getApplicationContext(),error!=null ? error : "Please check your email", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected String doInBackground(String... params) {
                String suffix=params[0];
                String result;
                try{
                    URL url=new URL(SEND_OTP_URL+suffix);
                    HttpURLConnection con=(HttpURLConnection) url.openConnection();
                    BufferedReader bufferReader=new BufferedReader(new InputStreamReader(con.getInputStream()));
                    result=bufferReader.readLine();
                    // Assigned on the background thread. onPostExecute runs only after
                    // doInBackground returns, so the value is in place by the time the prompt
                    // appears.
                    server_otp=result;
                    return result;
                }catch (Exception e) {
                    error = "Eror " + e;
                }
                // On failure server_otp is left unchanged, so an OTP from an earlier successful
                // request still applies.
                return null;
            }
        }
        SendOtp ur =new SendOtp();
        ur.execute(urlSuffix);
    }
    /**
     * Returns true only for an active network that is both connected and available. Otherwise it
     * shows its own toast, so the click handlers just skip their work.
     */
    public boolean isOnline()
    {
        boolean online=false;
        ConnectivityManager conmgr=(ConnectivityManager)getApplicationContext().getSystemService (Context.CONNECTIVITY_SERVICE );
        NetworkInfo netinfo=conmgr.getActiveNetworkInfo();//conncetivity manager reads network information about current network connetion i.e both wifi and mobiledata information
        if(netinfo!=null && netinfo.isConnected() && netinfo.isAvailable())
        {//Network is present and connected
            online=true;
        }
        else
        {
            Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_SHORT).show();
        }return  online;
    }
}
