/*
 * Lets a supervisor pick the guard to transfer and the time window of the transfer, then passes
 * everything on to SiteFrTfr. onCreate reads the supervisor and site extras and starts
 * GuardListWithRest, which fetches guard ids and names over HTTP on a background thread. Its
 * onPostExecute pairs the two lists into a name-to-id map, and showListview fills a searchable
 * list from them. Tapping a guard stores its id and name and opens the "from" date-time picker.
 * That picker's onSet stores frmdtime and opens the "to" picker, whose onSet stores todtime and
 * starts the next screen. The back button, the home button and system back all return to Home with
 * the original three extras.
 */
package com.norrolin.k1supervisorapp;

import android.app.Dialog;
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
import java.util.Calendar;
import java.util.Date;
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

public class SelectGuardTrf extends AppCompatActivity {
    /**
     * Read from a string resource in onCreate; it forms the host part of the request URL.
     */
    String host;
    Button btnbck,btnhm;
    ListView id_guard_list_ftr;
    SearchView srchList;
    /**
     * The activity and its listeners share these fields: grdid and grdnm are set by a list click
     * and are read only when the second picker finishes.
     */
    String uiid=null,siteid=null,sitename=null,grdid="",grdnm="",nsiteid=null,nsitename=null;
    CustomDateTimePicker custom1,custom2;
    /**
     * Filled in order by the two chained pickers; todtime is set only after frmdtime.
     */
    String frmdtime="",todtime="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_guard_trf);
        host = getString(R.string.host);
        id_guard_list_ftr=(ListView)findViewById(R.id.id_guard_list_ftr);
        srchList=(SearchView)findViewById(R.id.srchList);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the bundle exists, all five keys must be present, because a missing key makes
            // getString return null and toString then throws a NullPointerException.
            uiid=extras.getString("supvid").toString().trim();
            siteid=extras.getString("siteid").toString().trim();
            sitename=extras.getString("sitename").toString().trim();
            nsiteid=extras.getString("nsiteid").toString().trim();
            nsitename=extras.getString("nsitename").toString().trim();
        }
        // The request runs asynchronously, so the buttons below are wired before the list is
        // filled; the list appears later from onPostExecute.
        new GuardListWithRest().execute();
        btnbck=(Button)findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These locals shadow the fields and re-read the raw, untrimmed extras; only these
                // three keys are forwarded to Home.
                String uiid=null,siteid=null,sitename=null;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    uiid=extras.getString("supvid");
                    siteid=extras.getString("siteid");
                    sitename=extras.getString("sitename");
                }
                Intent intent = new Intent(SelectGuardTrf.this, Home.class);
                intent.putExtra("supvid",uiid);
                intent.putExtra("siteid",siteid);
                intent.putExtra("sitename",sitename);
                startActivity(intent);
                // Finishing removes this screen, so back from Home does not return here.
                finish();
            }
        });
        btnhm=(Button)findViewById(R.id.btnhm);
        btnhm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as the back button.
                String uiid=null,siteid=null,sitename=null;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    uiid=extras.getString("supvid");
                    siteid=extras.getString("siteid");
                    sitename=extras.getString("sitename");
                }
                Intent intent = new Intent(SelectGuardTrf.this, Home.class);
                intent.putExtra("supvid",uiid);
                intent.putExtra("siteid",siteid);
                intent.putExtra("sitename",sitename);
                startActivity(intent);
                finish();
            }
        });
        // First of two chained pickers; it is opened from the list click in showListview.
        custom1=new CustomDateTimePicker(this,
                new CustomDateTimePicker.ICustomDateTimeListener() {

                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec,
                                      String AM_PM) {
                        // Fields are not zero-padded and one is added to monthNumber, so
                        // monthNumber 0 becomes "1" and hour24 9, min 5, sec 0 become "9:5:0"; the
                        // day comes from calendarSelected, not from the date parameter.
                        frmdtime=year+"-"+(monthNumber+1)+"-"+calendarSelected.get(Calendar.DAY_OF_MONTH)+" "+hour24+":"+min+":"+sec;
                        // once the start is chosen, ask for the end date
                        custom2.setDate(Calendar.getInstance());
                        custom2.set24HourFormat(true);
                        custom2.title = "Date Effective To";
                        custom2.showDialog();
                    }

                    // Cancelling either picker leaves the screen as it is; the chosen guard stays
                    // stored, and tapping a guard again restarts the chain.
                    @Override
                    public void onCancel() {

                    }
                });
        // custom1's listener reads custom2 only when it fires, and by then this assignment has
        // run, so the construction order is safe.
        custom2=new CustomDateTimePicker(this,
                new CustomDateTimePicker.ICustomDateTimeListener() {

                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec,
                                      String AM_PM) {
                        // Same unpadded format as frmdtime.
                        todtime=year+"-"+(monthNumber+1)+"-"+calendarSelected.get(Calendar.DAY_OF_MONTH)+" "+hour24+":"+min+":"+sec;

                        // Forwards the nine extras that SiteFrTfr reads in onCreate; the guard
                        // name travels under the key "grdname".
                        Intent intent = new Intent(SelectGuardTrf.this, SiteFrTfr.class);
                        intent.putExtra("supvid",uiid);
                        intent.putExtra("grdid",grdid);
                        intent.putExtra("grdname",grdnm);
                        intent.putExtra("siteid",siteid);
                        intent.putExtra("sitename",sitename);
                        intent.putExtra("nsiteid",nsiteid);
                        intent.putExtra("nsitename",nsitename);
                        intent.putExtra("fromdtm",frmdtime);
                        intent.putExtra("todtm",todtime);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
    /**
     * Fetches the guard list for the current site off the UI thread and hands the parsed result to
     * showListview.
     */
    private class GuardListWithRest extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... arg0) {
            HttpClient httpClient = new DefaultHttpClient(); //HttpClient interface
            HttpContext localContext = new BasicHttpContext();
            // nsiteid is sent, unencoded, as the supvid query parameter; it must be non-null or
            // trim throws.
            HttpGet httpGet = new HttpGet("http://"+host+"/k1webservices/webservicesupdated.php?operation=guard_rqs_lst_spv&supvid="+nsiteid.trim());
            String strRetVal = null;

            try {
                HttpResponse response = null;

                // A blocking network call, which is why it runs in doInBackground.
                response = httpClient.execute(httpGet, localContext);

                HttpEntity entity = response.getEntity();
                strRetVal = getASCIIContentFromEntity(entity);

            } catch (Exception e) {
                e.printStackTrace();
                // Toasts must be shown on the UI thread; strRetVal stays null, so onPostExecute
                // then does nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "eror1", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Runs after both success and failure, releasing the connection of the client created
            // for this task alone.
            httpClient.getConnectionManager().shutdown();
            return strRetVal;
        }


        /**
         * Reads the whole body into memory in 4096-byte chunks and stops once read returns -1 at
         * end of stream; toString decodes the bytes with the platform default charset.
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
            // Null means the request failed, so the list is left empty.
            if (results != null) {

                JSONParser parser = new JSONParser();
                try {
                    Object obj = parser.parse(results);
                    // The reply must be a JSON object whose two fields are strings, or the casts
                    // throw.
                    JSONObject jsonObject = (JSONObject) obj;
                    String res1 = (String) jsonObject.get("guardid");
                    String res2 = (String) jsonObject.get("guardname");
                    // both fields are '#'-separated lists of the same length
                    String[] avr=res1.toString().split("\\#");
                    String[] avk=res2.toString().split("\\#");
                    // Keyed by name, because a click yields the visible name: guardid "7#9" with
                    // guardname "A#B" gives {A=7, B=9}. With duplicate names the later id wins,
                    // and guardname needs at least as many parts as guardid.
                    Map<String, String> dtlStr =new HashMap<String, String>();
                    for (int a = 0; a < avr.length; a++) {
                        dtlStr.put(avk[a],avr[a]);
                    }
                    if(avr[0]==""){
                    }
                    // itemsid is passed, but showListview uses only items and mapss.
                    showListview(avr,avk,dtlStr);

                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "eror", Toast.LENGTH_LONG).show();
                }


            }


        }

    }
    /**
     * Shows the names, wires the search box to the adapter's filter and opens the date pickers
     * when a guard is tapped.
     */
    public void showListview(final String[] itemsid, String[] items, final Map<String, String> mapss) {

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        id_guard_list_ftr.setAdapter(adapter);
        // Filters both while typing and on submit; returning false keeps the SearchView's default
        // handling.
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
        id_guard_list_ftr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Reads from the adapter rather than the items array, because after filtering the
                // position refers to the filtered rows.
                Object o = id_guard_list_ftr.getAdapter().getItem(arg2);
                String value = o.toString();
                // The id is looked up by display name through the map built in onPostExecute.
                grdid=mapss.get(value);
                grdnm=value;

                // The picker opens at the current time.
                custom1.setDate(Calendar.getInstance());
                custom1.set24HourFormat(true);
                custom1.title = "Date Effective From";
                custom1.showDialog();
            }
        });

    }
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the same Home navigation as the buttons.
        String uiid=null,siteid=null,sitename=null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uiid=extras.getString("supvid");
            siteid=extras.getString("siteid");
            sitename=extras.getString("sitename");
        }
        Intent intent = new Intent(SelectGuardTrf.this, Home.class);
        intent.putExtra("supvid",uiid);
        intent.putExtra("siteid",siteid);
        intent.putExtra("sitename",sitename);
        startActivity(intent);
        finish();

    }
}
