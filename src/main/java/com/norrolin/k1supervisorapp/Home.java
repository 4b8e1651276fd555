/*
 * Acts as the menu screen for a supervisor at a site. It takes supvid, siteid and sitename from
 * the launching intent, shows the site name, starts the SvcUpdtLoc service and listens for GPS
 * fixes. Each fix is stored in latt/longt and sent to the host's live_updt operation by a
 * background task. The four menu images pass the same three extras to other screens and finish
 * this one, while the logout image stops the service, calls doLogout and then ends the process.
 * Location updates are requested in onCreate and onResume and removed in onPause, each only when a
 * location permission is already granted.
 */
package com.norrolin.k1supervisorapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Home extends AppCompatActivity {
    ImageView btnAttendance,btnLogout, btnSalary, btnMovement, btnRequisition;
    String supvid, siteid, sitename, host;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Last fix, written by MyLocListener on the main thread and read by UpdateLocationWithRest
     * when it builds its URL; both stay 0.0 until the first fix arrives.
     */
    double latt, longt;
    String provider;
    TextView stnm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        host = getString(R.string.host);
        locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Getting supervisor and site details from previous activity
        Bundle extra= getIntent().getExtras();
        // Without extras the three identity fields stay null, and the title then reads "Site:
        // null".
        if(extra != null){
            supvid= extra.getString("supvid");
            siteid= extra.getString("siteid");
            sitename= extra.getString("sitename");
        }
        stnm = (TextView) findViewById(R.id.stnm);
        stnm.setText("Site: "+sitename);

        // The service gets the same three extras; it is stopped again by the logout handler and by
        // the thread started in LogoutWithRest.
        Intent svcin = new Intent(getApplicationContext(), SvcUpdtLoc.class);
        svcin.putExtra("supvid",supvid);
        svcin.putExtra("siteid",siteid);
        svcin.putExtra("sitename",sitename);
        startService(svcin);
        //automatic location fetching
        locationListener = new MyLocListener();
        // Updates are requested only if fine or coarse permission is already granted; nothing in
        // this class asks the user for it, so without permission no fix arrives and no live update
        // is sent.
        if ( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Zero minimum time and distance ask for every fix; onResume, which runs after
            // onCreate, registers the same listener again with 400 ms and 1 m.
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        // the buttons don't need the location
            btnAttendance = (ImageView) findViewById(R.id.btnAttendance);
            // Each menu handler passes supvid, siteid and sitename forward and finishes this
            // activity, so the target screen must supply them again to return here.
            btnAttendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Home.this, ListGuards.class);
                    intent.putExtra("supvid", supvid);
                    intent.putExtra("siteid", siteid);
                    intent.putExtra("sitename", sitename);
                    startActivity(intent);
                    finish();
                }
            });
            btnLogout = (ImageView) findViewById(R.id.btnLogout);
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The location service is stopped before logout starts so it sends no more
                    // updates; the process itself is ended later in LogoutWithRest.onPostExecute.
                    Intent intsvc = new Intent(getApplicationContext(), SvcUpdtLoc.class);
                    stopService(intsvc);
                    new LogoutWithRest().execute();
                    Toast.makeText(getApplicationContext(), "Thank You !!", Toast.LENGTH_LONG).show();


                }
            });

            btnSalary = (ImageView) findViewById(R.id.btnSalary);
            btnSalary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Home.this, SalarySummary.class);
                    intent.putExtra("supvid", supvid);
                    intent.putExtra("siteid", siteid);
                    intent.putExtra("sitename", sitename);
                    startActivity(intent);
                    finish();
                }
            });

            btnMovement = (ImageView) findViewById(R.id.btnMovement);
            btnMovement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Home.this, ListSiteTrf.class);
                    intent.putExtra("supvid", supvid);
                    intent.putExtra("siteid", siteid);
                    intent.putExtra("sitename", sitename);
                    startActivity(intent);
                    finish();
                }
            });

            btnRequisition = (ImageView) findViewById(R.id.btnRequisition);
            btnRequisition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Home.this, ReqsAction.class);
                    intent.putExtra("supvid", supvid);
                    intent.putExtra("siteid", siteid);
                    intent.putExtra("sitename", sitename);
                    startActivity(intent);
                    finish();
                }
            });

    }

    @Override
    public void onBackPressed() {
        // Getting supervisor and site details from previous activity
        String supvids = null,siteids = null,sitenames = null;
        Bundle extra= getIntent().getExtras();
        if(extra != null){
            supvids= extra.getString("supvid");
            siteids= extra.getString("siteid");
            sitenames= extra.getString("sitename");
        }
        Intent intent = new Intent(Home.this, Home.class);
        intent.putExtra("supvid", supvids);
        intent.putExtra("siteid", siteids);
        intent.putExtra("sitename", sitenames);
        startActivity(intent);
        finish();
    }
    //GPS

    public class MyLocListener implements LocationListener
    {

        @Override
        public void onLocationChanged(Location loc) {
            if(loc != null)
            {
                latt=loc.getLatitude();
                longt=loc.getLongitude();
                new UpdateLocationWithRest().execute();
            }

        }


        /**
         * The provider and status callbacks are required by the interface and do nothing here.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        if ( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Registers the listener again each time the activity comes back to the foreground,
            // after onPause removed it; the 400 ms and 1 m thresholds limit how often fixes
            // arrive.
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 400, 1, locationListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Removing the listener while paused stops the fixes, and with them the per-fix HTTP
            // requests from this screen; the separately started service keeps running.
            locationManager.removeUpdates(locationListener);
        }
    }
    /**
     * Launches Home with the exclude-from-recents and clear-task flags and with no extras, so the
     * started Home has null supvid, siteid and sitename.
     */
    public static void exitApplicationAnRemoveFromRecent(Context mContext) {
        final Intent intent = new Intent(mContext, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    private class UpdateLocationWithRest extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... params) {
            // Re-reads the identity extras on the background thread and overwrites the activity
            // fields with the same values from the launch intent.
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                supvid = extra.getString("supvid");
                siteid = extra.getString("siteid");
                sitename = extra.getString("sitename");
            }
            String urlRest = "";
            String result = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // supvid and sitename are URL-encoded, while siteid and the coordinates are appended
            // as they are. For example, supvid "S 1", siteid 4, longitude 77.5 and latitude 12.9
            // give ...supvid=S+1&siteid=4&sitename=...&lon=77.5&lat=12.9.
            urlRest = "http://" + host + "/k1webservices/webservicesupdated.php?operation=live_updt&supvid=" + URLEncoder.encode(supvid) + "&siteid=" + siteid + "&sitename=" + URLEncoder.encode(sitename) + "&lon="+longt+"&lat="+latt;
            HttpGet httpGet = new HttpGet(urlRest);
            try {
                // The response entity is fetched but never read and result stays null, so nothing
                // reports success; a failure is only printed.
                HttpResponse response = httpClient.execute(httpGet, localContext);
                response.getEntity();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new client is built for each update and released here once its single request is
            // done.
            httpClient.getConnectionManager().shutdown();
            return result;
        }
    }


    private class LogoutWithRest extends AsyncTask<Void,Void,String> {

        /**
         * Built with the activity as context when the task object is created, which happens on the
         * UI thread in the logout click handler.
         */
        private ProgressDialog pd = new ProgressDialog(Home.this);


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd.setMessage("Logging Out!");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            Bundle extra= getIntent().getExtras();
            if(extra != null){
                supvid= extra.getString("supvid");
                siteid= extra.getString("siteid");
            }
            String result = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // siteid goes into the URL unencoded; supvid is URL-encoded.
            HttpGet httpGet = new HttpGet("http://"+ host +"/k1webservices/webservicesupdated.php?operation=doLogout&supvid="+URLEncoder.encode(supvid)+"&siteid="+siteid);

            try {
                HttpResponse response = httpClient.execute( httpGet, localContext );
                response.getEntity();

            } catch( Exception e ) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();
            // Always null, so onPostExecute gets null whatever the server replies.
            return result;
        }

        @Override
        protected void onPostExecute(String results) {

            super.onPostExecute(results);

            // The dialog is given the null result and then closed straight away.
            pd.setMessage(results);
            pd.show();
            pd.hide();
            pd.dismiss();
            // The thread loops ten times in 100 ms steps (waited 0, 100, ..., 900, then 1000 ends
            // the loop). Each pass posts a "Thank You !!" toast to the UI thread and asks again to
            // stop SvcUpdtLoc. Afterwards the process is killed and System.exit is called, whether
            // the loop finished or threw.
            Thread splThread = new Thread() {
                public void run() {
                    int waited = 0;
                    try {
                        while (waited < 1000) {
                            sleep(100);
                            waited += 100;

                            // Toasts must be shown on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Thank You !!", Toast.LENGTH_LONG).show();
                                }
                            });
                            Intent intsvc = new Intent(getApplicationContext(), SvcUpdtLoc.class);
                            stopService(intsvc);
                        }
                    } catch (Exception _ex) {
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                        System.exit(0);
                    } finally {
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                        System.exit(0);
                    }
                }
            };
            splThread.start();
        }

    }

}
