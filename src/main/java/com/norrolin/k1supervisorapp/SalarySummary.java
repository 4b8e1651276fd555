/*
 * A list of pay records for the guards at one site. onCreate reads the supervisor and site from
 * the Intent and starts a background GET to the web service for that site. When the GET finishes,
 * the main thread parses the JSON object and splits its three '#'-joined strings into parallel
 * arrays. It builds rows from them with generateData and binds a GrSalDetAdapter to the list. The
 * search view then filters that adapter on every query change or submit; the back button, home
 * button and system back all return to Home with the supervisor and site.
 */
package com.norrolin.k1supervisorapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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

public class SalarySummary extends AppCompatActivity {

    String host;
    /**
     * Set from the extras in onCreate; siteid is placed into the request URL.
     */
    String uiid=null, siteid=null, sitename=null;

    Button btnbck,btnhm;
    ListView listSalDet;
    SearchView srchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_summary);
        host=getString(R.string.host);

        // Despite its name, the back button goes to Home, just as the home button does.
        btnbck=(Button)findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String supvids=null, siteids=null, sitenames=null;
                Bundle extra = getIntent().getExtras();
                if (extra != null) {
                    supvids = extra.getString("supvid");
                    siteids = extra.getString("siteid");
                    sitenames = extra.getString("sitename");
                }
                Intent i = new Intent(SalarySummary.this, Home.class);
                i.putExtra("supvid", supvids);
                i.putExtra("siteid", siteids);
                i.putExtra("sitename", sitenames);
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
                Intent i = new Intent(SalarySummary.this, Home.class);
                i.putExtra("supvid", supvids);
                i.putExtra("siteid", siteids);
                i.putExtra("sitename", sitenames);
                startActivity(i);
                finish();
            }
        });

        // These are read before the task starts below, so siteid is already set when
        // doInBackground builds the URL.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            uiid = extra.getString("supvid").toString().trim();
            siteid= extra.getString("siteid").toString().trim();
            sitename = extra.getString("sitename").toString().trim();
        }

        listSalDet=(ListView)findViewById(R.id.listSalDet);
        srchList =(SearchView)findViewById(R.id.srchList);
        // Started once per onCreate, so recreating the activity fetches the data again.
        new SalDetailWithRest().execute();
    }

    @Override
    public void onBackPressed() {
        String supvids=null, siteids=null, sitenames=null;
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            supvids = extra.getString("supvid");
            siteids = extra.getString("siteid");
            sitenames = extra.getString("sitename");
        }
        Intent i = new Intent(SalarySummary.this, Home.class);
        i.putExtra("supvid", supvids);
        i.putExtra("siteid", siteids);
        i.putExtra("sitename", sitenames);
        startActivity(i);
        finish();
    }

    private class SalDetailWithRest extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Stays null when the request throws; onPostExecute then leaves the list empty.
            String strFileContentsJSON = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // The query selects the web service operation and passes siteid as it stands.
            HttpGet httpget = new HttpGet("http://" + host +
                    "/k1webservices/webservicesupdated.php?operation=guard_new_pay_lst_mgr&siteid="+siteid);

            try {
                HttpResponse response = httpclient.execute(httpget, localContext);

                HttpEntity en = response.getEntity();
                strFileContentsJSON = getASCIIContentFromEntity(en);

            } catch (Exception e) {
                e.printStackTrace();
                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "eror1", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Runs after both the normal path and the caught-exception path.
            httpclient.getConnectionManager().shutdown();
            return strFileContentsJSON;
        }

        /**
         * Reads the body in 4096-byte chunks until read returns -1, and then decodes the bytes
         * with the platform default charset; a 10000-byte body might arrive as 4096, 4096 and 1808
         * bytes, for example.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 1;
            while (n > 0) {
                byte[] b = new byte[4096];
                n = in.read(b);
                if (n > 0)
                    out.write(b, 0, n);
            }
            return out.toString();
        }

        @Override
        protected void onPostExecute(String results) {
            // A null result means the fetch failed and a toast was already shown.
            if (results != null) {
                JSONParser parser = new JSONParser();
                try {
                    Object obj = parser.parse(results);
                    JSONObject jsonobj = (JSONObject) obj;

                    // Each value is one string with the entries joined by '#', and entry k of each
                    // string belongs to the same payment; for example "A#B", "100#200" and "d1#d2"
                    // give the rows (A,100,d1) and (B,200,d2).
                    String res1=(String)jsonobj.get("guardname");
                    String res2=(String)jsonobj.get("paidamount");
                    String res3=(String)jsonobj.get("paiddate");

                    // The '#' is escaped for the regex; split drops trailing empty entries.
                    String []grnmar=res1.split("\\#");
                    String []pdamtr=res2.split("\\#");
                    String []pddatr=res3.split("\\#");

                    // The adapter is final so that the search listener can filter this same
                    // instance.
                    final GrSalDetAdapter adapter = new GrSalDetAdapter(getApplicationContext(), generateData(grnmar, pdamtr, pddatr));
                    listSalDet.setAdapter(adapter);

                    srchList.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String s) {
                            adapter.filter(s);
                            // Returning false lets the SearchView carry out its default handling
                            // as well.
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String s) {
                            adapter.filter(s);
                            return false;
                        }
                    });

                }
                catch (ParseException e) {
                    // A body that is not valid JSON shows the "eror" toast and leaves the list
                    // unset.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "eror", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Builds one GrSal per index of grdnm, passing the name, amount and date entries in that
     * order; the other two arrays must be at least as long as grdnm.
     */
    private ArrayList<GrSal> generateData(String[] grdnm, String[] grdid,String[] tvnm){
        ArrayList<GrSal> items = new ArrayList<GrSal>();
        for (int i =0; i< grdnm.length; i++){
            items.add(new GrSal(grdnm[i], grdid[i], tvnm[i]));
        }
        return items;
    }
}
