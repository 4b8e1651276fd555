/*
 * Shows the guards of a site so the supervisor can pick one for a request. On start,
 * GuardListWithRest fetches '#'-separated guard ids and names from the guard_rqs_lst_spv operation
 * of the web service. On the UI thread, onPostExecute parses the JSON and passes the names and a
 * name-to-id map to showListview. showListview connects the list adapter, the search box filter
 * and the item click. A click opens ItemListRqs with the guard's id and name, the supervisor and
 * site extras, and oprc "grd". The back button, the home button and the back key all return to
 * Home.
 */
package com.norrolin.k1supervisorapp;

import android.app.AlertDialog;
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
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class GuardFrRqs extends AppCompatActivity {

    ListView id_guard_list_rqs;
    SearchView srchList;
    String host;
    String uiid = null;
    String siteid = null;
    String sitename = null;
    Button btnbck,btnhm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_fr_rqs);
        host=getString(R.string.host);

        id_guard_list_rqs = (ListView) findViewById(R.id.id_guard_list_rqs);
        srchList = (SearchView) findViewById(R.id.srchList);

        Bundle extras = getIntent().getExtras();

        if(extras !=null)
        {
            // When a bundle is present, all three keys must be in it; a missing key makes toString
            // throw a NullPointerException.
            uiid = extras.getString("supvid").toString().trim();
            siteid = extras.getString("siteid").toString().trim();
            sitename = extras.getString("sitename").toString().trim();
        }

        // The fetch starts before the buttons are wired, and its result arrives later through
        // onPostExecute on the UI thread.
        new GuardListWithRest().execute();

        btnbck =(Button)findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String supvids = null;
                String siteids = null;
                String sitenames = null;
                Bundle extra = getIntent().getExtras();
                if(extra !=null)
                {
                    supvids = extra.getString("supvid");
                    siteids = extra.getString("siteid");
                    sitenames = extra.getString("sitename");
                }
                Intent intent=new Intent(GuardFrRqs.this, Home.class);
                intent.putExtra("supvid",supvids);
                intent.putExtra("siteid", siteids);
                intent.putExtra("sitename", sitenames);
                startActivity(intent);
                finish();

            }
        });
        btnhm =(Button)findViewById(R.id.btnhm);
        btnhm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String supvids = null;
                String siteids = null;
                String sitenames = null;
                Bundle extra = getIntent().getExtras();
                if(extra !=null)
                {
                    supvids = extra.getString("supvid");
                    siteids = extra.getString("siteid");
                    sitenames = extra.getString("sitename");
                }
                Intent intent=new Intent(GuardFrRqs.this, Home.class);
                intent.putExtra("supvid",supvids);
                intent.putExtra("siteid", siteids);
                intent.putExtra("sitename", sitenames);
                startActivity(intent);
                finish();
            }
        });


    }
    /**
     * Replaces the list adapter each time it is called. The name-to-id map is what turns a
     * selected name back into a guard id.
     */
    public void showListview(final String[] ids, final String[] items, final Map<String, String> map) {

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items);

        id_guard_list_rqs.setAdapter(adapter);

        // Both a submitted query and each text change filter the adapter's items. Returning false
        // leaves the default SearchView handling in place.
        srchList.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                adapter.getFilter().filter(s);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.getFilter().filter(s);
                return false;
            }



        });
        id_guard_list_rqs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The item is taken from the adapter, not from the original array, so the position
                // refers to the filtered list and still resolves to the tapped name.
                final Object o = id_guard_list_rqs.getAdapter().getItem(arg2);

                String value = o.toString();
                Intent intent=new Intent(GuardFrRqs.this, ItemListRqs.class);
                intent.putExtra("supvid",uiid);
                // The id is looked up by name, so when two guards share a name, both rows map to
                // the id of the last one in the response.
                intent.putExtra("grdid", map.get(value));
                intent.putExtra("grdname",value);
                intent.putExtra("siteid",siteid);
                intent.putExtra("sitename",sitename);
                intent.putExtra("oprc","grd");
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed()
    {
        String supvids = null;
        String siteids = null;
        String sitenames = null;
        Bundle extra = getIntent().getExtras();
        if(extra !=null)
        {
            supvids = extra.getString("supvid");
            siteids = extra.getString("siteid");
            sitenames = extra.getString("sitename");
        }
        Intent intent=new Intent(GuardFrRqs.this, Home.class);
        intent.putExtra("supvid",supvids);
        intent.putExtra("siteid", siteids);
        intent.putExtra("sitename", sitenames);
        startActivity(intent);
        finish();

    }
    private class GuardListWithRest extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... arg0) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();

            // siteid must already be set from the extras, otherwise trim throws before the request
            // is built.
            String url = "http://" + host + "/k1webservices/webservicesupdated.php?operation=guard_rqs_lst_spv&supvid="+siteid.trim();
            HttpGet httpGet = new HttpGet(url);

            // text stays null if the request fails, and onPostExecute then shows nothing beyond
            // the toast posted here.
            String text = null;
            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);
                HttpEntity entity = response.getEntity();
                text = getASCIIContentFromEntity(entity);
            } catch (Exception e) {
                e.printStackTrace();

                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"eror1",Toast.LENGTH_LONG).show();
                    }
                });

            }

            // The connection manager is shut down on both the success and the failure path.
            httpClient.getConnectionManager().shutdown();
            return text;
        }



        /**
         * Reads the body in 4096-byte chunks until read returns -1 or 0. The bytes are then turned
         * into a string with the platform's default charset.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 1;
            while (n>0) {
                byte[] b = new byte[4096];
                n =  in.read(b);
                if (n>0) out.write(b, 0, n);
            }
            return out.toString();
        }



        protected void onPostExecute(String results) {

            if (results!=null) {
                JSONParser parser=new JSONParser();

                try {

                    Object obj = parser.parse(results);
                    JSONObject jsonobj =  (JSONObject) obj;
                    // The JSON object must have string fields "guardid" and "guardname" whose
                    // '#'-separated entries are in the same order. For example, "7#9" and "A#B"
                    // map A to 7 and B to 9.
                    String res1=	(String)jsonobj.get("guardid");

                    String res2=	(String)jsonobj.get("guardname");


                    // '#' is escaped because split takes a regular expression; split also drops
                    // trailing empty entries.
                    String[] avr=res1.toString().split("\\#");
                    String[] avk=res2.toString().split("\\#");


                    Map<String, String> dtlStr = new HashMap<String, String>();
                    // avk is indexed with avr's length, so the name list needs at least as many
                    // entries as the id list.
                    for (int ii = 0; ii < avr.length; ii++) {
                        dtlStr.put(avk[ii], avr[ii]);
                    }
                    showListview(avr,avk,dtlStr);
                } catch (ParseException e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(),"eror",Toast.LENGTH_LONG).show();
                }



            }
        }



    }
}
