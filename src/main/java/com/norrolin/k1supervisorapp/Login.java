/*
 * Login screen: pressing the button opens List_Sites with the trimmed supervisor id text as the
 * "spvid" extra, then closes this screen.
 */
package com.norrolin.k1supervisorapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Login extends AppCompatActivity {

    EditText spvid;
    Button btnlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        spvid = (EditText) findViewById(R.id.spvid);
        btnlogin = (Button) findViewById(R.id.btnlogin);
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent k = new Intent(Login.this, List_Sites.class);
                // There is no emptiness check, so a blank field sends an empty string.
                k.putExtra("spvid", spvid.getText().toString().trim());
                startActivity(k);
                // Finishing removes login from the back stack, so pressing back from the site list
                // does not return here.
                finish();
            }
        });
    }
}
