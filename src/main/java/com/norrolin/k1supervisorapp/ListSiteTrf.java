/*
 * Lets the supervisor pick a destination site for a transfer. onCreate reads the current
 * supervisor, site and name from the intent and starts SiteListWithRest. That task fetches the
 * supervisor's sites and splits the '#'-joined ids and names into parallel arrays for
 * showListview. Tapping a site name opens SelectGuardTrf with the current site plus the chosen one
 * as nsiteid and nsitename. Both buttons and the back key return to Home with the extras as
 * received.
 */
package com.norrolin.k1supervisorapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ListSiteTrf extends AppCompatActivity {
    String host;
    ListView id_site_list_trf;
    /**
     * Trimmed copies from the launching intent, null without extras; the current site is passed on
     * unchanged to SelectGuardTrf.
     */
    String uiid = null;
    String siteid = null;
    String sitename = null;
    Button btnbck, btnhm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_site_trf);

        host = getString(R.string.host);
        id_site_list_trf = (ListView) findViewById(R.id.id_site_list_trf);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // When extras exist, each of the three keys must be present, or toString throws a
            // NullPointerException.
            uiid = extra.getString("supvid").toString().trim();
            siteid = extra.getString("siteid").toString().trim();
            sitename = extra.getString("sitename").toString().trim();
        }

        // The list is empty until this task finishes. The request needs uiid, so a launch without
        // extras fails on the worker thread.
        new SiteListWithRest().execute();

        btnbck = (Button) findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String supvids = null;
                String siteids = null;
                String sitenames = null;
                // Forwards the extras untrimmed; finish removes this screen so Home is not stacked
                // on top of it.
                Bundle extra = getIntent().getExtras();
                if (extra != null) {
                    supvids = extra.getString("supvid");
                    siteids = extra.getString("siteid");
                    sitenames = extra.getString("sitename");
                }
                Intent i = new Intent(ListSiteTrf.this, Home.class);
                i.putExtra("supvid", supvids);
                i.putExtra("siteid", siteids);
                i.putExtra("sitename", sitenames);
                startActivity(i);
                finish();
            }
        });
        btnhm = (Button) findViewById(R.id.btnhm);
        btnhm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String supvids = null;
                String siteids = null;
                String sitenames = null;
                Bundle extra = getIntent().getExtras();
                if (extra != null) {
                    supvids = extra.getString("supvid");
                    siteids = extra.getString("siteid");
                    sitenames = extra.getString("sitename");
                }
                Intent i = new Intent(ListSiteTrf.this, Home.class);
                i.putExtra("supvid", supvids);
                i.putExtra("siteid", siteids);
                i.putExtra("sitename", sitenames);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * ids and items must line up by index: the clicked position picks the name from the adapter
     * and the id from ids. Example: with ids {"3","5"} and names {"North","South"}, tapping row 1
     * sends nsiteid "5" and nsitename "South".
     */
    public void showListview(final String[] ids, final String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        id_site_list_trf.setAdapter(adapter);
        id_site_list_trf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Object o = id_site_list_trf.getAdapter().getItem(arg2);
                String value = o.toString();
                Intent intsp = new Intent(ListSiteTrf.this, SelectGuardTrf.class);
                intsp.putExtra("supvid", uiid);
                intsp.putExtra("siteid", siteid);
                intsp.putExtra("sitename", sitename);
                intsp.putExtra("nsiteid", ids[arg2]);
                intsp.putExtra("nsitename", value);
                startActivity(intsp);
                finish();
            }
        });
    }


    /**
     * Overrides the default back action and starts Home again with the received extras.
     */
    @Override
    public void onBackPressed() {
        String supvids = null;
        String siteids = null;
        String sitenames = null;
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            supvids = extra.getString("supvid");
            siteids = extra.getString("siteid");
            sitenames = extra.getString("sitename");
        }
        Intent intsp = new Intent(ListSiteTrf.this, Home.class);
        intsp.putExtra("supvid", supvids);
        intsp.putExtra("siteid", siteids);
        intsp.putExtra("sitename", sitenames);
        startActivity(intsp);
        this.finish();
    }

    /**
     * Get Sites
     */
    private class SiteListWithRest extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String response = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // The one-argument URLEncoder.encode escapes the supervisor id with the platform
            // default charset, so characters such as spaces or & stay inside the parameter.
            HttpGet httpGet = new HttpGet("http://" + host + "/k1webservices/webservicesupdated.php"
                    + "?operation=site_list_spv&supvid=" + URLEncoder.encode(uiid));
            try {

                HttpResponse httpResponse = httpClient.execute(httpGet, localContext);
                HttpEntity httpEntity = httpResponse.getEntity();
                response = getASCIIContentFromEntity(httpEntity);

            } catch (Exception e) {
                // On failure the response stays null and onPostExecute skips the list. The toast
                // goes through runOnUiThread because this code runs on a worker thread.
                e.printStackTrace();
                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "eror1", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Called on both paths to release the client's connections.
            httpClient.getConnectionManager().shutdown();
            return response;
        }


        /**
         * Reads 4096-byte chunks until the stream reports its end, then builds a string with the
         * default charset.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 1;
            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                if (n > 0) out.write(b, 0, n);
            }

            return out.toString();
        }

        @Override
        protected void onPostExecute(String results) {
            if (results != null) {

                JSONParser parser = new JSONParser();

                try {

                    Object obj = parser.parse(results);
                    JSONObject jsonobj = (JSONObject) obj;

                    String res1 = (String) jsonobj.get("siteid");
                    String res2 = (String) jsonobj.get("sitename");
                    // An empty field splits into one empty string, so the list shows a single
                    // blank row, and a value without '#' gives a single site. A missing key makes
                    // toString throw a NullPointerException.
                    String[] avr = res1.toString().split("\\#");
                    String[] avk = res2.toString().split("\\#");
                    showListview(avr, avk);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "eror", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
