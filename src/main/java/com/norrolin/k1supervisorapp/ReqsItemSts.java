/*
 * A screen for sending a request for one item. onCreate reads the supervisor, site and item from
 * the launching Intent, and also reads the guard when oprc is "grd"; it then shows the item name.
 * Each tap on the request button copies the three text fields into fields and starts a background
 * task. That task posts them, together with the Intent values, as a form to the web service. On
 * success it returns to ItemListRqs with the same supervisor, site, guard and oprc extras; on
 * failure it shows a toast and stays here.
 */
package com.norrolin.k1supervisorapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ReqsItemSts extends AppCompatActivity {

    TextView itmd;
    EditText sgrd, itmqntt, itmsz;
    Button requestquery, btnbck, btnhm;
    /**
     * itmsb, qtt and sz are copied from the text fields on each request tap, just before the task
     * starts, so the task sends what was typed at that moment.
     */
    String host, qtt, sz, itmsb;
    /**
     * Filled once in onCreate from the Intent extras; guardid and guardname stay null unless oprc
     * is "grd", and are then passed on as null extras and form values.
     */
    String uiid = null, siteid = null, sitename = null,guardid = null, guardname = null, oprc = null, itemid = null, itemname = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqs_item_sts);
        host=getString(R.string.host);

        // The fields below hold trimmed copies, while the navigation code rereads supvid, siteid
        // and sitename untrimmed straight from the Intent.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            oprc = extra.getString("oprc").toString().trim();
            // Only the guard variant carries grdid and grdname.
            if (oprc.equals("grd")){
                guardid = extra.getString("grdid").toString().trim();
                guardname = extra.getString("grdname").toString().trim();
            }
            itemid = extra.getString("itemid").toString().trim();
            itemname = extra.getString("itemname").toString().trim();
            uiid = extra.getString("supvid").toString().trim();
            siteid = extra.getString("siteid").toString().trim();
            sitename = extra.getString("sitename").toString().trim();

        }

        itmd=(TextView)findViewById(R.id.itmd);
        // If there were no extras, itemname is still null and string concatenation shows "null: ".
        itmd.setText(itemname+": ");

        sgrd=(EditText)findViewById(R.id.sgrd);
        itmqntt=(EditText)findViewById(R.id.itmqntt);
        itmsz=(EditText)findViewById(R.id.itmsz);

        btnbck=(Button)findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rereads the raw extras rather than the trimmed fields, so the next screen gets
                // the values exactly as this one received them.
                String supvids=null, siteids=null, sitenames=null;
                Bundle extra = getIntent().getExtras();
                if (extra != null) {
                    supvids = extra.getString("supvid");
                    siteids = extra.getString("siteid");
                    sitenames = extra.getString("sitename");
                }

                // oprc and the guard extras are forwarded as well, so ItemListRqs is reopened for
                // the same operation and guard; finish removes this screen from the back stack.
                Intent i = new Intent(ReqsItemSts.this, ItemListRqs.class);
                i.putExtra("oprc", oprc);
                i.putExtra("supvid", supvids);
                i.putExtra("siteid", siteids);
                i.putExtra("sitename", sitenames);
                i.putExtra("grdid", guardid);
                i.putExtra("grdname", guardname);
                startActivity(i);
                finish();

            }
        });

        btnhm=(Button)findViewById(R.id.btnhm);
        btnhm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String supvids=null, siteids=null, sitenames=null;
                Bundle extra = getIntent().getExtras();
                if (extra != null) {
                    supvids = extra.getString("supvid");
                    siteids = extra.getString("siteid");
                    sitenames = extra.getString("sitename");
                }
                // Home receives only the supervisor and site; oprc and the guard details are
                // dropped.
                Intent i = new Intent(ReqsItemSts.this, Home.class);
                i.putExtra("supvid", supvids);
                i.putExtra("siteid", siteids);
                i.putExtra("sitename", sitenames);
                startActivity(i);
                finish();

            }
        });

        requestquery=(Button)findViewById(R.id.requestquery);
        requestquery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time; empty fields are sent as empty strings.
                itmsb=sgrd.getText().toString();
                qtt=itmqntt.getText().toString();
                sz=itmsz.getText().toString();
                // An AsyncTask instance can run only once, so each tap builds a new one, and each
                // tap sends its own request.
                new ReqsWithRest().execute();
            }
        });
    }

    /**
     * Same navigation as the back button: return to the item list with all context extras.
     */
    @Override
    public void onBackPressed() {
        String supvids=null, siteids=null, sitenames=null;
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            supvids = extra.getString("supvid");
            siteids = extra.getString("siteid");
            sitenames = extra.getString("sitename");
        }

        Intent i = new Intent(ReqsItemSts.this, ItemListRqs.class);
        i.putExtra("oprc", oprc);
        i.putExtra("supvid", supvids);
        i.putExtra("siteid", siteids);
        i.putExtra("sitename", sitenames);
        i.putExtra("grdid", guardid);
        i.putExtra("grdname", guardname);
        startActivity(i);
        finish();
    }

    /**
     * Sends one request to the web service and returns "eror1" if any exception is thrown while
     * sending, otherwise "Sucess"; onPostExecute branches on that exact string.
     */
    private class ReqsWithRest extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nv = new ArrayList<NameValuePair>();
            // The itemname form field carries the text typed into sgrd, not the itemname extra;
            // itemid still comes from the extras.
            nv.add(new BasicNameValuePair("operation", "rqs_ins"));
            nv.add(new BasicNameValuePair("oprc", oprc));
            nv.add(new BasicNameValuePair("supvid", uiid));
            nv.add(new BasicNameValuePair("siteid", siteid));
            nv.add(new BasicNameValuePair("sitename", sitename));
            nv.add(new BasicNameValuePair("guardid", guardid));
            nv.add(new BasicNameValuePair("guardname", guardname));
            nv.add(new BasicNameValuePair("itemid", itemid));
            nv.add(new BasicNameValuePair("itemname", itmsb));
            nv.add(new BasicNameValuePair("quantity", qtt));
            nv.add(new BasicNameValuePair("size", sz));

            HttpClient httpclient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // The host comes from a string resource and is used over plain http.
            HttpPost httppost = new HttpPost("http://"+host+"/k1webservices/webservicesupdated.php");
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nv));
                // Only an exception marks failure; the response body is not read, so any response
                // that arrives, whatever its status code, yields "Sucess".
                HttpResponse response = httpclient.execute(httppost, localContext);
                response.getEntity();
            } catch (Exception e) {
                e.printStackTrace();
                return "eror1";
            } finally {
                // Runs on both the success and the failure path, before either value is returned.
                httpclient.getConnectionManager().shutdown();
            }

            return "Sucess";
        }

        @Override
        protected void onPostExecute(String result) {
            // the request did not reach the web service: stay on this screen to send it again
            if (result.equals("eror1")) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }

            // On success, the same extras as the back button are rebuilt and the list screen is
            // reopened.
            String supvids=null, siteids=null, sitenames=null;
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                supvids = extra.getString("supvid");
                siteids = extra.getString("siteid");
                sitenames = extra.getString("sitename");
            }

            Intent l = new Intent(ReqsItemSts.this, ItemListRqs.class);
            l.putExtra("oprc", oprc);
            l.putExtra("supvid", supvids);
            l.putExtra("siteid", siteids);
            l.putExtra("sitename", sitenames);
            l.putExtra("grdid", guardid);
            l.putExtra("grdname", guardname);
            startActivity(l);
            finish();
        }
    }
}
