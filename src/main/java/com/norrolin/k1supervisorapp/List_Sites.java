/*
 * Shows the sites returned by the web service for one id as a searchable list, and opens Home for
 * the site the user picks. onCreate reads the id and starts SiteListWithRest. That task fetches
 * and parses the response in the background, then calls showListview on the UI thread. A tap
 * stores the chosen ids in the supvid and siteid fields before UpdateSiteWithRest runs, because
 * that task reads them from there. It then starts Home with the id, site id and site name, and
 * closes this screen.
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
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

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

public class List_Sites extends AppCompatActivity {

    TextView txtz, txtzz;
    Button btnhm, btnbck;
    SearchView srchList;
    ListView id_site_list;
    String host, uiid = null, siteid, supvid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list__sites);

        host = this.getString(R.string.host);
        id_site_list = (ListView) findViewById(R.id.id_site_list);
        srchList = (SearchView) findViewById(R.id.srchList);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Callers must supply the id under the key "spvid", as onBackPressed does; it is
            // forwarded to Home under "supvid".
            uiid = extras.getString("spvid").toString().trim();
        }

        // Started only after the views are found, so that onPostExecute can fill id_site_list.
        new SiteListWithRest().execute();
    }

    public void showListview(final String[] idds, final String[] arr, final Map<String, String> cArs) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arr);
        id_site_list.setAdapter(adapter);
        // Both submitting and typing filter the same adapter, so the list narrows as the user
        // types. Returning false leaves the SearchView's default handling in place.
        srchList.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        id_site_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Object o = id_site_list.getAdapter().getItem(arg2);
                String sitenem = o.toString();

                // These fields must be set before the task below is executed, because
                // UpdateSiteWithRest builds its URL from them when it runs.
                supvid = uiid;
                // the position refers to the filtered list, so look the id up by name
                siteid = cArs.get(sitenem);
                // The notification runs in the background while Home is started and this activity
                // finishes at once, so navigation does not wait for the web service.
                new UpdateSiteWithRest().execute();
                Intent k = new Intent(List_Sites.this,Home.class);
                k.putExtra("supvid",uiid);
                k.putExtra("siteid",cArs.get(sitenem));
                k.putExtra("sitename",sitenem);
                startActivity(k);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed(){

        // Back starts a fresh copy of this screen with the same "spvid" and finishes the current
        // one.
        Intent k = new Intent(this, List_Sites.class);
        k.putExtra("spvid", uiid);
        startActivity(k);
        finish();

    }

    private class UpdateSiteWithRest extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            HttpClient httpClient = new DefaultHttpClient();

            HttpContext localContext = new BasicHttpContext();
            // The URL is built when the task runs, from the supvid and siteid fields set by the
            // item click.
            String url = "http://"+ host +"/k1webservices/webservicesupdated.php?operation=site_online&supvid=" + URLEncoder.encode(supvid) +"&siteid="+siteid;
            HttpGet httpGet = new HttpGet(url);


            String text = null;
            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);

                HttpEntity entity = response.getEntity();

            }
            catch (Exception e) {
                e.printStackTrace();
                // doInBackground runs off the UI thread, so the toast is posted through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(List_Sites.this.getApplicationContext(), "eror1", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // This sits outside the try, so the client's connections are shut down after every
            // attempt, whether it succeeded or failed.
            httpClient.getConnectionManager().shutdown();
            return text;
        }
    }

    private class SiteListWithRest extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {


            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            String url = "http://" + host + "/k1webservices/webservicesupdated.php?operation=site_list_spv&supvid=" + URLEncoder.encode(uiid);
            HttpGet httpGet = new HttpGet(url);


            String text = null;
            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);

                HttpEntity entity = response.getEntity();

                // If execute or reading the body throws, text stays null, and onPostExecute then
                // does nothing.
                text = getASCIIContentFromEntity(entity);
            }
            catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(List_Sites.this.getApplicationContext(), "eror1", Toast.LENGTH_LONG).show();
                    }
                });
            }

            httpClient.getConnectionManager().shutdown();
            return text;
        }

        // reads the whole response body into a string
        protected String getASCIIContentFromEntity(HttpEntity entity)throws IllegalStateException, IOException {
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // n starts at 1 so the loop runs at least once. It ends when read returns -1 at the
            // end of the stream. The bytes are decoded with the platform default charset.
            int n = 1;
            while (n>0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                if (n>0) out.write(b, 0, n);
            }

            return out.toString();
        }

        @Override
        protected void onPostExecute(String results) {
            // onPostExecute runs on the UI thread, which is why it may call showListview directly.
            if (results != null) {

                JSONParser ps = new JSONParser();
                // decoding json result to java string
                try {
                    Object ob = ps.parse(results);
                    JSONObject jobt = (JSONObject) ob;
                    // Both keys must hold strings; only ParseException is caught below.
                    String res1 = (String) jobt.get("siteid");
                    String res2 = (String) jobt.get("sitename");
                    // Each field is a '#'-separated list, and split drops trailing empty entries.
                    // For example, siteid "3#7" and sitename "North#South" give {"North":"3",
                    // "South":"7"}.
                    String[] avr = res1.toString().split("\\#");
                    String[] avk = res2.toString().split("\\#");
                    Map<String, String> dtlStr = new HashMap<String, String>();
                    for(int i =0; i<avr.length;i++)
                    {
                        // Names are the keys, so if two sites share a name the later id replaces
                        // the earlier one.
                        dtlStr.put(avk[i],avr[i]);
                    }
                    showListview(avr,avk,dtlStr);
                }
                //catch parsing exception
                catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(List_Sites.this.getApplicationContext(), "eror", Toast.LENGTH_LONG).show();
                }
            }
        }


    }
}
