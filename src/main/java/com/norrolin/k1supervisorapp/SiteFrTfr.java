/*
 * Final step of a guard transfer: it lists all sites, asks for confirmation and sends the move to
 * the web service. onCreate reads the nine extras passed by SelectGuardTrf and starts
 * SiteListWithRest, whose onPostExecute builds a site-name-to-id map and calls showListview.
 * Tapping a site stores its id in tosite and shows a Yes/No dialog. Yes starts MoveGuardWithRest,
 * which sends the supervisor, the guard, the from and to sites and both date-times in one GET
 * request. When the request succeeds the screen returns to Home with the original supervisor and
 * site extras; when it fails it shows a toast and stays.
 */
package com.norrolin.k1supervisorapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class SiteFrTfr extends AppCompatActivity {
    String host;
    Button btnbck,btnhm;
    ListView id_site_list_ftr;
    SearchView srchList;
    /**
     * grpid holds the guard id from the "grdid" extra; tosite is written by a list click and read
     * by MoveGuardWithRest.
     */
    String uiid=null,siteid=null,nsiteid=null,nsitenm=null,tosite=null,sitename=null,grpid=null;
    /**
     * Date-time strings are kept exactly as SelectGuardTrf formatted them and are sent on as they
     * are.
     */
    String grdnm=null,frmdtm="",todtm="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_fr_tfr);
        host = getString(R.string.host);
        id_site_list_ftr=(ListView)findViewById(R.id.id_site_list_ftr);
        srchList=(SearchView)findViewById(R.id.srchList);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the bundle exists, all nine keys must be present, or toString on a null value
            // throws.
            uiid=extras.getString("supvid").toString().trim();
            siteid=extras.getString("siteid").toString().trim();
            sitename=extras.getString("sitename").toString().trim();
            grdnm=extras.getString("grdname").toString().trim();
            grpid=extras.getString("grdid").toString().trim();
            nsiteid=extras.getString("nsiteid").toString().trim();
            nsitenm=extras.getString("nsitename").toString().trim();
            frmdtm=extras.getString("fromdtm").toString().trim();
            todtm=extras.getString("todtm").toString().trim();
        }
        // The site list loads asynchronously while the buttons are wired.
        new SiteListWithRest().execute();
        btnbck=(Button)findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the Home intent from only three of the original extras.
                String uiid=null,siteid=null,sitename=null;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    uiid=extras.getString("supvid");
                    siteid=extras.getString("siteid");
                    sitename=extras.getString("sitename");
                }
                Intent intent = new Intent(SiteFrTfr.this, Home.class);
                intent.putExtra("supvid",uiid);
                intent.putExtra("siteid",siteid);
                intent.putExtra("sitename",sitename);
                startActivity(intent);
                finish();
            }
        });
        btnhm=(Button)findViewById(R.id.btnhm);
        btnhm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uiid=null,siteid=null,sitename=null;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    uiid=extras.getString("supvid");
                    siteid=extras.getString("siteid");
                    sitename=extras.getString("sitename");
                }
                Intent intent = new Intent(SiteFrTfr.this, Home.class);
                intent.putExtra("supvid",uiid);
                intent.putExtra("siteid",siteid);
                intent.putExtra("sitename",sitename);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Fetches every site with no supervisor or site filter and passes the parsed lists to
     * showListview.
     */
    private class SiteListWithRest extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... arg0) {
            HttpClient httpClient = new DefaultHttpClient(); //HttpClient interface
            HttpContext localContext = new BasicHttpContext();
            // site_list takes no parameters, so every user receives the same list.
            HttpGet httpGet = new HttpGet("http://"+host+"/k1webservices/webservicesupdated.php?operation=site_list");
            String strRetVal = null;

            try {
                HttpResponse response = null;

                response = httpClient.execute(httpGet, localContext);

                HttpEntity entity = response.getEntity();
                strRetVal = getASCIIContentFromEntity(entity);

            } catch (Exception e) {
                e.printStackTrace();
                // Posted to the UI thread; a null result leaves the list empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "eror1", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The connection is released whether or not the request succeeded.
            httpClient.getConnectionManager().shutdown();
            return strRetVal;
        }


        /**
         * Buffers the whole body in 4096-byte chunks until end of stream, then decodes it with the
         * platform default charset.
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
            // Null means the fetch failed, and nothing is shown.
            if (results != null) {

                JSONParser parser = new JSONParser();
                try {
                    Object obj = parser.parse(results);
                    JSONObject jsonObject = (JSONObject) obj;
                    String res1 = (String) jsonObject.get("siteid");
                    String res2 = (String) jsonObject.get("sitename");
                    // both fields are '#'-separated lists of the same length
                    String[] avr=res1.toString().split("\\#");
                    String[] avk=res2.toString().split("\\#");
                    // Maps name to id, so "3#4" with "X#Y" gives {X=3, Y=4}; duplicate names keep
                    // the last id, and sitename needs at least as many parts as siteid.
                    Map<String, String> dtlStr =new HashMap<String, String>();
                    for (int a = 0; a < avr.length; a++) {
                        dtlStr.put(avk[a],avr[a]);
                    }
                    // Only the names and the map are used further on.
                    showListview(avr,avk,dtlStr);

                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "eror", Toast.LENGTH_LONG).show();
                }


            }


        }

    }
    /**
     * Fills the searchable site list and attaches the confirm-and-move handler.
     */
    public void showListview(final String[] itemsid, String[] items, final Map<String, String> mapss) {

        // One builder is shared by every click; each click overwrites its message and both button
        // listeners before create, so each dialog shows the latest site.
        final AlertDialog.Builder builder = new AlertDialog.Builder(SiteFrTfr.this);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        id_site_list_ftr.setAdapter(adapter);
        srchList.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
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
        id_site_list_ftr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Taken from the adapter so that a filtered position still resolves to the visible
                // site.
                Object o = id_site_list_ftr.getAdapter().getItem(arg2);
                final String value = o.toString();
                // Set before confirmation; the task reads this field when it runs, not when the
                // dialog was shown.
                tosite = mapss.get(value);
                // The from site shown here is nsitenm, which matches nsiteid, the value sent as
                // fromsite.
                builder.setMessage("Do you want to move "+grdnm+" from "+nsitenm+" to "+value);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh task each time, since an AsyncTask instance can run only once.
                        new MoveGuardWithRest().execute();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining keeps the list, so another site can be chosen.
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("Confirm Movement");
                alertDialog.show();


            }
        });

    }
    @Override
    public void onBackPressed() {
        // Returns to Home with the three original extras instead of the default back behaviour.
        String uiid=null,siteid=null,sitename=null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uiid=extras.getString("supvid");
            siteid=extras.getString("siteid");
            sitename=extras.getString("sitename");
        }
        Intent intent = new Intent(SiteFrTfr.this, Home.class);
        intent.putExtra("supvid",uiid);
        intent.putExtra("siteid",siteid);
        intent.putExtra("sitename",sitename);
        startActivity(intent);
        finish();

    }
    /**
     * Sends the transfer request; its result only decides whether the screen leaves or stays.
     */
    private class MoveGuardWithRest extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... arg0) {
            HttpClient httpClient = new DefaultHttpClient(); //HttpClient interface
            HttpContext localContext = new BasicHttpContext();
            // supvid and the date-times are URL-encoded because the date-times contain a space and
            // colons; the ids are appended as they are. uiid, grpid, nsiteid and tosite must all
            // be non-null, because this line runs before the try.
            HttpGet httpGet = new HttpGet("http://"+host+"/k1webservices/webservicesupdated.php?operation=move_guard&supvid="+URLEncoder.encode(uiid.toString().trim())+"&guardid="+grpid.toString().trim()+"&fromsite="+nsiteid.toString().trim()+"&tosite="+tosite.toString().trim()+"&fromdatetime="+URLEncoder.encode(frmdtm.toString())+"&todatetime="+URLEncoder.encode(todtm.toString()));
            String strRetVal = null;

            try {
                HttpResponse response = null;

                // Any HTTP response, whatever its status, counts as success, because only an
                // exception leads to the failure path.
                response = httpClient.execute(httpGet, localContext);

                // the server's reply is not used
                HttpEntity entity = response.getEntity();

            } catch (Exception e) {
                e.printStackTrace();
                // This marker is what onPostExecute checks; the finally block still runs after
                // this return.
                return "eror1";
            } finally {
                // Runs on both paths, including the early return.
                httpClient.getConnectionManager().shutdown();
            }
            // Null signals success, since the body is never read.
            return strRetVal;
        }

        @Override
        protected void onPostExecute(String results) {
            // the move did not reach the web service: stay on this screen to send it again
            if ("eror1".equals(results)) {
                Toast.makeText(getApplicationContext(), results, Toast.LENGTH_LONG).show();
                return;
            }
            // Same Home navigation as the buttons, reached only after a move was sent.
            String uiid=null,siteid=null,sitename=null;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                uiid=extras.getString("supvid");
                siteid=extras.getString("siteid");
                sitename=extras.getString("sitename");
            }
            Intent intent = new Intent(SiteFrTfr.this, Home.class);
            intent.putExtra("supvid",uiid);
            intent.putExtra("siteid",siteid);
            intent.putExtra("sitename",sitename);
            startActivity(intent);
            finish();
        }

    }
}
