/*
 * Records a request for a quantity and size of one item. The entered values are sent to the web
 * service, and a copy is kept in a local SQLite table. onCreate opens or creates itemtrk.db with
 * tbl_item and copies the item, site, supvid and mode extras into fields. The request button
 * stores the typed quantity and size in qtt and sz, then starts ReqsWithRest, which posts every
 * field as a form. On success, onPostExecute inserts the row, closes the database and returns to
 * ItemListRqs. On failure it shows a toast and stays here, so the request can be sent again.
 */
package com.norrolin.k1supervisorapp;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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

public class ReqsItem extends AppCompatActivity {

    EditText itmqntt, itmsz;
    TextView sgrd;
    Button requestquery, btnhm, btnbck;
    String host, uiid = null, siteid = null, sitename = null, guardid = null, guardname = null;
    String  oprc= null, itemid = null, itemname = null, qtt, sz;
    SQLiteDatabase dbss;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqs_item);
        // The handle stays open for the life of the screen until onPostExecute closes it after a
        // successful insert.
        dbss = openOrCreateDatabase("itemtrk.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        // The table has no key or unique column, so the "insert or replace" below never conflicts.
        // Each successful request adds a new row, even for the same item.
        String sqlct = "Create table IF NOT EXISTS tbl_item (itmnm text, qtt varchar(40), size varchar(40));";
        dbss.execSQL(sqlct);
        host = this.getString(R.string.host);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "oprc" is required when extras exist. Only the value "grd" makes the guard id and
            // name required; otherwise guardid and guardname stay null and are sent and forwarded
            // as null.
            oprc = extras.getString("oprc").toString().trim();
            if (oprc.equals("grd")) {
                guardid = extras.getString("grdid").toString().trim();
                guardname = extras.getString("grdname").toString().trim();
            }
            // These five keys are required too, since toString on a missing value would throw.
            itemid = extras.getString("itemid").toString().trim();
            itemname = extras.getString("itemname").toString().trim();
            uiid = extras.getString("supvid").toString().trim();
            siteid = extras.getString("siteid").toString().trim();
            sitename = extras.getString("sitename").toString().trim();

        }
        sgrd = (TextView) findViewById(R.id.sgrd);
        sgrd.setText(itemname);
        itmqntt = (EditText) findViewById(R.id.itmqntt);
        itmsz = (EditText) findViewById(R.id.itmsz);
        btnbck = (Button) findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String supvid = null, siteid = null, sitename = null;

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    supvid = extras.getString("supvid");
                    siteid = extras.getString("siteid");
                    sitename = extras.getString("sitename");
                }
                // Passing back oprc and the guard fields lets ItemListRqs reopen in the same mode
                // it was in.
                Intent k = new Intent(ReqsItem.this, ItemListRqs.class);
                k.putExtra("oprc",oprc);
                k.putExtra("supvid", supvid);
                k.putExtra("siteid", siteid);
                k.putExtra("sitename", sitename);
                k.putExtra("grdid", guardid);
                k.putExtra("grdname", guardname);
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
                Intent k = new Intent(ReqsItem.this, Home.class);
                k.putExtra("supvid", supvid);
                k.putExtra("siteid", siteid);
                k.putExtra("sitename", sitename);
                startActivity(k);
                finish();
            }

        });

        requestquery = (Button) findViewById(R.id.requestquery);
        requestquery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is copied into fields on the UI thread before the task starts, because
                // doInBackground must not touch views. The values are sent as typed, empty strings
                // included.
                qtt = itmqntt.getText().toString();
                sz = itmsz.getText().toString();
                new ReqsWithRest().execute();
            }

        });

    }

    @Override
    public void onBackPressed() {

        String supvid = null, siteid = null, sitename = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            supvid = extras.getString("supvid");
            siteid = extras.getString("siteid");
            sitename = extras.getString("sitename");
        }
        Intent k = new Intent(ReqsItem.this, ItemListRqs.class);
        k.putExtra("oprc",oprc);
        k.putExtra("supvid", supvid);
        k.putExtra("siteid", siteid);
        k.putExtra("sitename", sitename);
        k.putExtra("grdid", guardid);
        k.putExtra("grdname", guardname);
        startActivity(k);
        finish();

    }

    private class ReqsWithRest extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {


            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The operation name selects the insert on the web service. The other ten fields are
            // read from this activity's state when the task runs.
            nameValuePairs.add(new BasicNameValuePair("operation", "rqs_ins"));
            nameValuePairs.add(new BasicNameValuePair("oprc", oprc));
            nameValuePairs.add(new BasicNameValuePair("supvid", uiid));
            nameValuePairs.add(new BasicNameValuePair("siteid", siteid));
            nameValuePairs.add(new BasicNameValuePair("sitename", sitename));
            nameValuePairs.add(new BasicNameValuePair("guardid", guardid));
            nameValuePairs.add(new BasicNameValuePair("guardname", guardname));
            nameValuePairs.add(new BasicNameValuePair("itemid", itemid));
            nameValuePairs.add(new BasicNameValuePair("itemname", itemname));
            nameValuePairs.add(new BasicNameValuePair("quantity", qtt));
            nameValuePairs.add(new BasicNameValuePair("size", sz));


            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpPost httpPost = new HttpPost("http://" + host + "/k1webservices/webservicesupdated.php");

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost,
                        localContext);
                // Any response counts as success, whatever its status; the body is not read.
                response.getEntity();
            }
            catch (Exception e) {
                e.printStackTrace();
                // The "eror1" marker tells onPostExecute to stay on this screen. The finally block
                // still shuts the client down before the value is returned.
                return "eror1";
            }
            finally {
                httpClient.getConnectionManager().shutdown();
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
            // Values are bound through ? placeholders, so quotes in the item name or typed text
            // are stored as plain text.
            String sqlins = "Insert or replace into tbl_item (itmnm,qtt,size) values (?,?,?);";
            dbss.execSQL(sqlins, new Object[]{itemname, qtt, sz});
            // Closed here because the screen finishes right after, so no later query runs on this
            // handle.
            dbss.close();

            String supvid = null, siteid = null, sitename = null;

            // As in the button handlers, the untrimmed extras are re-read from the Intent instead
            // of the trimmed fields.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                supvid = extras.getString("supvid");
                siteid = extras.getString("siteid");
                sitename = extras.getString("sitename");
            }
            // After a successful request the user returns to the item list in the same mode, with
            // the same guard values.
            Intent k = new Intent(ReqsItem.this, ItemListRqs.class);
            k.putExtra("oprc",oprc);
            k.putExtra("supvid", supvid);
            k.putExtra("siteid", siteid);
            k.putExtra("sitename", sitename);
            k.putExtra("grdid", guardid);
            k.putExtra("grdname", guardname);
            startActivity(k);
            finish();

        }

    }
}
