/*
 * Shows the name, cost, description and mobile number passed as extras in the launching intent,
 * and opens the phone dialer for that number. The extras are copied into string fields and then
 * into text views. The button reads the number back from its view, so it dials whatever that view
 * holds.
 */
package com.evneno.project.helpme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Info extends AppCompatActivity {
TextView name,cost,desc,mob;
    String name1,cost1,description1,mob1;
    Button call;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        name=(TextView)findViewById(R.id.info_nameid);
        cost=(TextView)findViewById(R.id.info_costid);
        desc=(TextView)findViewById(R.id.tv_description);
        mob=(TextView)findViewById(R.id.mobid);
        call=(Button)findViewById(R.id.UP_updateid);

        Intent intent=getIntent();
        // Missing extras leave the fields null, and a TextView shows null text as empty.
        if(intent!=null){
            name1=intent.getStringExtra("name");
            description1=intent.getStringExtra("description");
            cost1=intent.getStringExtra("cost");
            mob1=intent.getStringExtra("mobno");
        }
        name.setText(name1);
        cost.setText(cost1);
        desc.setText(description1);
        mob.setText(mob1);
       call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               try {
                   String getNumber = mob.getText().toString();
                   // Only the length is checked. "9876543210" opens the dialer, while an
                   // 11-character number gets an error marker on the view.
                   if (getNumber.length() != 10) {
                       mob.setError("please enter only 10 digits");
                   } else {
                       // ACTION_DIAL only fills in the dialer and does not place the call, so no
                       // call permission is needed.
                       Intent i11 = new Intent(Intent.ACTION_DIAL);
                       i11.setData(Uri.parse("tel:" + getNumber));
                       startActivity(i11);
                   }
               }catch (Exception e){
                   // Catches failures such as a device with no app that handles the dial intent.
                   Toast.makeText(getApplicationContext(),"Eror "+e, Toast.LENGTH_SHORT).show();
               }
            }
        });
    }

}
