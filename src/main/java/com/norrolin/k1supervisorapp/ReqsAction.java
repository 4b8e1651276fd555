/*
 * Offers four ways out of a site's request menu, each passing on the supvid, siteid and sitename
 * extras it received. The back button, the home button and the system back key all return to Home.
 * frgrd opens GuardFrRqs. frsite opens ItemListRqs in mode "sts". Every path finishes this
 * activity, so it does not stay on the back stack.
 */
package com.norrolin.k1supervisorapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class ReqsAction extends AppCompatActivity {

    Button frgrd, frsite, btnhm, btnbck;
    String uiid = null, siteid = null, sitename = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqs_action);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString gives null for a missing key, and toString on it would throw, so all three
            // keys are required whenever extras exist. The fields keep trimmed copies.
            uiid = extras.getString("supvid").toString().trim();
            siteid = extras.getString("siteid").toString().trim();
            sitename = extras.getString("sitename").toString().trim();
        }
        btnbck = (Button) findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back and home handlers re-read the untrimmed values from the Intent instead
                // of using the trimmed fields.
                String supvid = null, siteid = null, sitename = null;

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    supvid = extras.getString("supvid");
                    siteid = extras.getString("siteid");
                    sitename = extras.getString("sitename");
                }
                Intent k = new Intent(ReqsAction.this, Home.class);
                k.putExtra("supvid", supvid);
                k.putExtra("siteid", siteid);
                k.putExtra("sitename", sitename);
                startActivity(k);
                finish();
            }

        });

        btnhm = (Button) findViewById(R.id.btnhm);
        btnhm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String supvid = null, siteid = null, sitename = null;

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    supvid = extras.getString("supvid");
                    siteid = extras.getString("siteid");
                    sitename = extras.getString("sitename");
                }
                Intent k = new Intent(ReqsAction.this, Home.class);
                k.putExtra("supvid", supvid);
                k.putExtra("siteid", siteid);
                k.putExtra("sitename", sitename);
                startActivity(k);
                finish();
            }

        });

        frgrd = (Button) findViewById(R.id.frgrd);
        frgrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the trimmed fields and sends no "oprc" value.
                Intent k = new Intent(ReqsAction.this, GuardFrRqs.class);
                k.putExtra("supvid", uiid);
                k.putExtra("siteid", siteid);
                k.putExtra("sitename", sitename);
                startActivity(k);
                finish();
            }

        });
        frsite = (Button) findViewById(R.id.frsite);
        frsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent k = new Intent(ReqsAction.this, ItemListRqs.class);
                k.putExtra("supvid", uiid);
                k.putExtra("siteid", siteid);
                k.putExtra("sitename", sitename);
                // "sts" differs from "grd", the value for which ReqsItem also reads guard id and
                // name extras.
                k.putExtra("oprc","sts");
                startActivity(k);
                finish();
            }

        });

    }

    @Override
    public void onBackPressed() {

        // Does the same as the back button: returns to Home with the values re-read from the
        // Intent.
        String supvid = null, siteid = null, sitename = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            supvid = extras.getString("supvid");
            siteid = extras.getString("siteid");
            sitename = extras.getString("sitename");
        }
        Intent k = new Intent(this, Home.class);
        k.putExtra("supvid", supvid);
        k.putExtra("siteid", siteid);
        k.putExtra("sitename", sitename);
        startActivity(k);
        finish();

    }
}
