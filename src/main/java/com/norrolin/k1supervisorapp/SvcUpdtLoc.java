/*
 * Runs as a started service that, with a location permission granted, listens for GPS fixes and
 * sends each one, with the supervisor id, site id and site name, to the web service's live_updt
 * operation. onStartCommand copies the ids from the start extras and registers one listener. Each
 * fix goes into the shared latt and longt fields, and a background task builds a GET request from
 * them. onDestroy unregisters the listener, so sending stops with the service.
 */
package com.norrolin.k1supervisorapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

// reports the supervisor's location to the web service while Home runs
public class SvcUpdtLoc extends Service {
    String supvid, siteid, sitename, host;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Latest fix, written by the listener and read by the task when it builds its URL.
     */
    double latt, longt;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        host = getString(R.string.host);
        // A start without extras keeps the ids from the previous start.
        Bundle extra = intent != null ? intent.getExtras() : null;
        if (extra != null) {
            supvid = extra.getString("supvid");
            siteid = extra.getString("siteid");
            sitename = extra.getString("sitename");
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The null check stops a repeated start from adding a second listener. With neither fine
        // nor coarse permission, nothing is registered and nothing is ever sent.
        if (locationListener == null && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            locationListener = new MyLocListener();
            // GPS fixes at most every 400 ms and after at least 1 m of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 1, locationListener);
        }
        // restarted by the system, the service gets its intent and so its extras again
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no permission was granted at start, so there is nothing to remove.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class MyLocListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                latt = loc.getLatitude();
                longt = loc.getLongitude();
                // One new task per fix. A task that runs after a later fix sends the later
                // coordinates.
                new UpdateLocationWithRest().execute();
            }
        }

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

    private class UpdateLocationWithRest extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // Doubles use Java's default text, so a fix of 12.5, 77.25 gives lon=77.25&lat=12.5.
            // supvid and sitename are URL-encoded, and siteid is sent as given.
            HttpGet httpGet = new HttpGet("http://" + host + "/k1webservices/webservicesupdated.php?operation=live_updt&supvid=" + URLEncoder.encode(supvid) + "&siteid=" + siteid + "&sitename=" + URLEncoder.encode(sitename) + "&lon=" + longt + "&lat=" + latt);
            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);
                // The reply body is not read, and a failed request is only printed; the next fix
                // simply sends again.
                response.getEntity();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each task has its own client, and its connections are closed here whether or not the
            // request succeeded.
            httpClient.getConnectionManager().shutdown();
            return null;
        }
    }
}
