/*
 * Shows the guards of one site in a searchable list and sends a tapped guard to the check-in or
 * check-out screen. onCreate empties a local table and starts GuardListWithRest. Its GET returns
 * '#'-joined ids, names and times, which onPostExecute splits into parallel arrays for
 * showListview. showListview builds a StrAdapter through generateData and wires up search and
 * clicks. settstr starts GuardIOTWithRest, which fetches times for the id held in grid and stores
 * the out time in tiostring. Every exit goes back to Home with the extras this screen received.
 */
package com.norrolin.k1supervisorapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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

public class ListGuards extends AppCompatActivity {
    String host;
    ListView id_guard_list;
    SearchView srchList;
    /**
     * Trimmed copies of the supervisor id, site id and site name from the launching intent; they
     * stay null when the intent has no extras.
     */
    String uiid = null;
    String siteid = null;
    String sitename = null;
    Button btnbck, btnhm;
    TextView txtz, txtzz;
    /**
     * Guard id shared by two methods: generateData leaves it holding the id of the last list
     * entry, and GuardIOTWithRest sends it as the grid parameter.
     */
    String grid = "";
    SQLiteDatabase dbas;
    /**
     * Out time from the last GuardIOTWithRest response; it is null until that task has finished
     * once.
     */
    String tiostring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_guards);

        host = getString(R.string.host);
        id_guard_list = (ListView) findViewById(R.id.id_guard_list);
        srchList = (SearchView) findViewById(R.id.srchList);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // When extras exist, all three keys must be present, since toString on a missing
            // string throws a NullPointerException.
            uiid = extra.getString("supvid").toString().trim();
            siteid = extra.getString("siteid").toString().trim();
            sitename = extra.getString("sitename").toString().trim();
        }

        // Makes sure tbl_lgintm exists in flpath.db and empties it each time this screen is
        // created; the handle is closed straight away.
        dbas = this.openOrCreateDatabase("flpath.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String sqlct = "Create table IF NOT EXISTS tbl_lgintm (value text);";
        dbas.execSQL(sqlct);

        dbas.execSQL("Delete from tbl_lgintm");
        dbas.close();

        // The list stays empty until this task's onPostExecute runs on the UI thread. Its request
        // uses siteid, so a launch without extras fails on the worker thread.
        new GuardListWithRest().execute();

        btnbck = (Button) findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String supvids = null;
                String siteids = null;
                String sitenames = null;
                // Passes the extras on as received, untrimmed, rather than the trimmed fields;
                // finish keeps this screen off the back stack.
                Bundle extra = getIntent().getExtras();
                if (extra != null) {
                    supvids = extra.getString("supvid");
                    siteids = extra.getString("siteid");
                    sitenames = extra.getString("sitename");
                }
                Intent i = new Intent(ListGuards.this, Home.class);
                i.putExtra("supvid", supvids);
                i.putExtra("siteid", siteids);
                i.putExtra("sitename", sitenames);
                startActivity(i);
                finish();
            }
        });
        // Same navigation as the back button: both return to Home.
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
                Intent i = new Intent(ListGuards.this, Home.class);
                i.putExtra("supvid", supvids);
                i.putExtra("siteid", siteids);
                i.putExtra("sitename", sitenames);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Replaces the default back behaviour, so Home is started afresh with the same three extras
     * instead of popping the stack.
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
        Intent intsp = new Intent(this, Home.class);
        intsp.putExtra("supvid", supvids);
        intsp.putExtra("siteid", siteids);
        intsp.putExtra("sitename", sitenames);
        startActivity(intsp);
        this.finish();
    }

    /**
     * ids, items and avt are parallel: entry i of each belongs to the same guard. The one dialog
     * builder is reused, and each tap sets its message and buttons again, so the dialog always
     * acts on the guard just tapped.
     */
    public void showListview(final String[] ids, final String[] items, final String[] avt, final Map<String, String> map1, Map<String, String> map2) {
        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(ListGuards.this);
        generateData(items, ids, avt);
        // The adapter gets names as titles, with times and ids in the order Item expects.
        final StrAdapter adapter = new StrAdapter(this, generateData(items, ids, avt));
        // Both a submit and each keystroke filter the adapter; returning false leaves the
        // SearchView's own handling in place.
        srchList.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return false;
            }
        });
        id_guard_list.setAdapter(adapter);


        id_guard_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Title, id and time come from the adapter at the tapped position, not from the
                // arrays passed in.
                final String value = adapter.getTitle(arg2);

                final String grdid = adapter.getId(arg2);
                System.out.println("List Item::::::"+value);

                // A time of exactly "-" goes to GuardAttendance without asking. Any other value,
                // such as "08:15", needs Yes in the dialog before GuardAttendanceOut opens.
                if(adapter.getTme(arg2).equals("-")) {
                    Intent intsp = new Intent(ListGuards.this, GuardAttendance.class);
                    intsp.putExtra("supvid", uiid);
                    intsp.putExtra("guardid", grdid);
                    intsp.putExtra("guardname", value);
                    intsp.putExtra("siteid", siteid);
                    intsp.putExtra("sitename", sitename);
                    startActivity(intsp);
                    finish();
                }
                else{
                    alt_bld.setMessage("Please confirm you wish to mark this guard off duty .").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intsp = new Intent(ListGuards.this, GuardAttendanceOut.class);
                                    intsp.putExtra("supvid", uiid);
                                    intsp.putExtra("guardid", grdid);
                                    intsp.putExtra("guardname", value);
                                    intsp.putExtra("siteid", siteid);
                                    intsp.putExtra("sitename", sitename);
                                    startActivity(intsp);
                                    finish();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // No only closes the dialog; the list stays as it was.
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alt_bld.create();
                    // Title for AlertDialog
                    alert.setTitle("Confirm Guard Out");
                    alert.show();
                }
            }
        });
    }

    /**
     * Names, ids and times are matched by index, so grdid and tvnm must be at least as long as
     * grdnm, or the loop throws ArrayIndexOutOfBoundsException. Example: names {"Ann","Bo"}, ids
     * {"7","9"} and times {"-","08:15"} give Item(Ann,-,7) and Item(Bo,08:15,9), and grid ends as
     * "9".
     */
    private ArrayList<Item> generateData(String[] grdnm, String[] grdid, String[] tvnm){
        // Opens and at once closes strintm.db, which only makes sure the database file exists.
        openOrCreateDatabase("strintm.db", SQLiteDatabase.CREATE_IF_NECESSARY, null).close();
        ArrayList<Item> items = new ArrayList<Item>();
        for(int i=0;i<grdnm.length;i++) {
            grid = grdid[i];
            items.add(new Item(grdnm[i], tvnm[i], grdid[i]));
        }
        return items;
    }

    /**
     * The tstr argument is ignored; the call only starts a GuardIOTWithRest for the current grid
     * value.
     */
    public void settstr(String tstr){
       new GuardIOTWithRest().execute();

    }

    /**
     * Returns at once. Because the task runs asynchronously, a call right after settstr still sees
     * null or the previous out time.
     */
    public String gettstr(){
        return tiostring;
    }

    /**
     * Fetches the in and out times for one guard, running the request off the UI thread and
     * parsing the result on it.
     */
    private class GuardIOTWithRest extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String response = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            HttpGet httpGet = new HttpGet("http://" + host + "/k1webservices/webservicesupdated.php"
                    + "?operation=guard_iotime&grid=" + grid);
            try {

                HttpResponse httpResponse = httpClient.execute(httpGet, localContext);
                HttpEntity httpEntity = httpResponse.getEntity();
                response = getASCIIContentFromEntity(httpEntity);

            } catch (Exception e) {
                // On any failure the response stays null, so onPostExecute does nothing. The toast
                // is posted to the UI thread because doInBackground runs on a worker thread.
                e.printStackTrace();
                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "eror1", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Runs on both the success and failure paths, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
            return response;
        }


        /**
         * Reads the body in 4096-byte chunks until read returns -1, then decodes all bytes with
         * the platform default charset.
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
            // Only ParseException is caught here, so the body must be a JSON object whose outtime
            // is a string.
            if (results != null) {

                JSONParser parser = new JSONParser();

                try {

                    Object obj = parser.parse(results);
                    JSONObject jsonobj = (JSONObject) obj;

                    String s = (String) jsonobj.get("intime");
                    String res2 = (String) jsonobj.get("outtime");
                    // Only the out time is kept; the in time read above is not stored.
                    tiostring = res2;
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "eror", Toast.LENGTH_LONG).show();
                }
            }
        }
    }



    /**
     * Loads the guard list for the site and hands the split result to showListview.
     */
    private class GuardListWithRest extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String response = null;

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // The site id is sent in the supvid query parameter; trim throws if siteid is null.
            HttpGet httpGet = new HttpGet("http://" + host + "/k1webservices/webservicesupdated.php"
                    + "?operation=guard_list&supvid=" + siteid.trim());
            System.out.println("Lynksysyss:::http://" + host + "/k1webservices/webservicesupdated.php"
                    + "?operation=guard_list&supvid=" + siteid.trim());
            try {

                HttpResponse httpResponse = httpClient.execute(httpGet, localContext);
                HttpEntity httpEntity = httpResponse.getEntity();
                response = getASCIIContentFromEntity(httpEntity);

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

            httpClient.getConnectionManager().shutdown();
            return response;
        }


        /**
         * Same chunked read as in GuardIOTWithRest.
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

                    // guardid, guardname and time each hold '#'-joined values in the same order. A
                    // missing key gives null, and toString throws before the list is shown.
                    // Example: "7#9", "Ann#Bo" and "-#08:15" split into {"7","9"}, {"Ann","Bo"}
                    // and {"-","08:15"}.
                    String res1 = (String) jsonobj.get("guardid");
                    String res2 = (String) jsonobj.get("guardname");
                    String res3 = (String) jsonobj.get("time");
                    String[] avr = res1.toString().split("\\#");
                    String[] avk = res2.toString().split("\\#");
                    String[] avt = res3.toString().split("\\#");
                    Map<String, String> map1 = new HashMap<String, String>();
                    Map<String, String> map2 = new HashMap<String, String>();

                    // Loops over the id count, so names and times need at least as many entries.
                    // map1 maps name to id and map2 maps id to time; a repeated name or id keeps
                    // only its last value.
                    for(int i=0;i<avr.length;i++) {
                        map1.put(avk[i], avr[i]);
                        map2.put(avr[i], avt[i]);

                    }
                    showListview(avr, avk, avt, map1, map2);
                } catch (ParseException e) {
                    // A body that is not JSON logs the error and shows a toast, and the list stays
                    // empty.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "eror", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


}
