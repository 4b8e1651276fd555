/*
 * Activity where a supervisor records one guard's attendance at a site, using supervisor, site and
 * guard values taken from the launching intent's extras. A GPS listener keeps the latest
 * coordinates, shows whether a fix is ready, and on each fix sends a background GET reporting the
 * live position. The attendance button posts the guard and the latest coordinates to the web
 * service and, on success, returns to ListGuards. The camera button opens the capture screen; the
 * returned thumbnail is written to external storage, previewed and Base64-encoded into ba1.
 * Location permission must already be held when onCreate runs, or neither of those two buttons
 * gets a listener.
 */
package com.norrolin.k1supervisorapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class GuardAttendance extends AppCompatActivity {
    Button btnbck,btnhm,cpic, btn_attendance;
    TextView guardname,rdd;
    /**
     * host comes from a string resource and forms the base of both web service URLs.
     */
    String supvid=null,siteid=null,sitename=null,guardnameex=null,guardid=null,host;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Written by MyLocListener on every fix; they stay 0.0 until the first fix arrives.
     */
    double longt,latt;
    /**
     * Copies of latt and longt that the attendance POST sends.
     */
    double longt1,latt1;
    Uri selectedImage;
    Bitmap photo;
    /**
     * ba1 holds the Base64 JPEG of the latest photo; filePath and capPath hold the path recorded
     * in the database for the latest camera tap.
     */
    String ba1,filePath,picturePath,capPath;
    Uri fileUri;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    SQLiteDatabase dbas;
    ImageView imageprev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_attendance);
        host=getString(R.string.host);
        dbas=openOrCreateDatabase("flpath.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

        // The single column has no unique constraint, so the "insert or replace" below never
        // replaces and each camera tap adds a row.
        String sqlct="Create table IF NOT EXISTS tbl_lgintm (value text);";
        dbas.execSQL(sqlct);

        guardname=findViewById(R.id.guardname);
        rdd=findViewById(R.id.rdd);
        imageprev = (ImageView) findViewById(R.id.imageprev);
        cpic=findViewById(R.id.cpic);
        btn_attendance=findViewById(R.id.btn_attendance);


        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        // Getting Bundle



        Bundle extra=getIntent().getExtras();
        // Without extras all five values stay null; the guard label then reads "Guard: null".
        if(extra!=null)
        {
            supvid=extra.getString("supvid");
            siteid=extra.getString("siteid");
            sitename=extra.getString("sitename");
            guardid=extra.getString("guardid");
            guardnameex= extra.getString("guardname");
        }
        btnbck= (Button) findViewById (R.id.btnbck);

        // to go back to the list of guards

        btnbck.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick(View v) {

                // Only the supervisor and site values are forwarded; the guard values are not
                // passed back.
                String supvids=null, siteids=null, sitenames=null;
                Bundle extra=getIntent().getExtras();
                if(extra!=null)
                {
                    supvids=extra.getString("supvid");
                    siteids=extra.getString("siteid");
                    sitenames=extra.getString("sitename");

                }
                Intent intent = new Intent(GuardAttendance.this, ListGuards.class);
                intent.putExtra("supvid",supvids);
                intent.putExtra("siteid",siteids);
                intent.putExtra("sitename",sitenames);
                startActivity(intent);

                finish();
            }
        });

        btnhm= (Button) findViewById (R.id.btnhm);
        btnhm.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick(View v) {

                String supvids=null, siteids=null, sitenames=null;
                Bundle extra=getIntent().getExtras();
                if(extra!=null)
                {
                    supvids=extra.getString("supvid");
                    siteids=extra.getString("siteid");
                    sitenames=extra.getString("sitename");

                }
                Intent intent = new Intent(GuardAttendance.this, Home.class);
                intent.putExtra("supvid",supvids);
                intent.putExtra("siteid",siteids);
                intent.putExtra("sitename",sitenames);
                startActivity(intent);
                finish();
            }
        });


        guardname.setText("Guard: "+guardnameex);




        //Location


            locationListener = new MyLocListener();
        // the buttons only work once a location permission has been granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Zero minimum time and distance deliver every fix, each starting an upload; onResume,
            // which runs right after onCreate, registers the same listener again with 400 ms and 1
            // m, and that request replaces this one.
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,  0,  0, locationListener);
            cpic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                        // Directory Pictures/Images/ in public external storage, created below
                        // when absent.
                        String dirpath = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES)
                                + File.separator + "Images" + File.separator;
                        // The name is the current millisecond count in hex, so a count of 255
                        // would give "ff.jpg".
                        filePath=dirpath+Long.toHexString(System.currentTimeMillis()) + ".jpg";
                        String sqlins="Insert or replace into tbl_lgintm (value) values ('"+filePath+"');";
                        dbas.execSQL(sqlins);
                        capPath=filePath;

                        File newDir = new File(dirpath);
                        if (!newDir.exists()) {
                            newDir.mkdirs();
                        }

                        // The capture intent is given no output location, so the camera returns
                        // only a small bitmap in the result extras under "data", which
                        // onActivityResult reads.
                        fileUri = Uri.fromFile(new File(filePath));

                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        // Request code 0; onActivityResult does not check it.
                        startActivityForResult(intent, 0);


                    } else {
                        Toast.makeText(getApplication(),
                                "Camera not supported", Toast.LENGTH_LONG).show();
                    }
                }
            });

            btn_attendance.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Each tap starts a new upload; coordinates sent are 0.0 if no fix has arrived
                    // yet.
                    new UploadToServer().execute();
                }
            });
        }

    }


    /**
     * Decodes an image at reduced size: a first pass reads only the dimensions, then a sample size
     * is chosen from height and, if still too wide, from width. For a 4000x3000 image with 800x600
     * requested, 3000/600 gives 5, the expected width 4000/5 = 800 is not above 800, so 5 is kept.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath,
                                                     int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Sampling only reduces; an image already within the requested height keeps a sample size
        // of 1.
        if (height > reqHeight) {
            options.inSampleSize = Math.round((float) height
                    / (float) reqHeight);
        }

        int expectedWidth = width / options.inSampleSize;

        // Width can override the height-based value: 3000x1000 with 600x600 requested gives
        // round(1.67) = 2 from height, then 1500 > 600 so 3000/600 = 5.
        if (expectedWidth > reqWidth) {
            options.inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // nothing to do when the camera was cancelled
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }

        // The small bitmap placed by the camera in the result extras.
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The same bitmap is compressed twice at quality 90, once for the file and once for the
        // Base64 string.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // Whitespace is removed so a name like "A B" becomes "AB" in the file name; guardnameex
        // must be non-null here.
        String guardnameNoSpace=guardnameex.replaceAll("\\s+","");
        String imgnm=guardnameNoSpace+"_"+System.currentTimeMillis()+".jpg";
        // Written to the root of external storage, not to the path recorded in the database on the
        // camera tap.
        File destination = new File(Environment.getExternalStorageDirectory(),
                imgnm);
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bao);
        byte[] ba = bao.toByteArray();
        // Overwritten by each photo, so only the latest one is kept.
        ba1 = Base64.encodeToString(ba, Base64.DEFAULT);
        imageprev.setImageBitmap(thumbnail);

        Toast.makeText(getApplicationContext(), "Picture Taken: "+guardnameex, Toast.LENGTH_LONG).show();

    }
    /**
     * Posts the attendance on a background thread behind a progress dialog, then either shows the
     * error or confirms and returns to ListGuards.
     */
    private class UploadToServer extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd = new ProgressDialog(GuardAttendance.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Wait ....");
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            //--------------- Sending Data Cordinates to the server --------------------- //

            String imagename=guardid+"-"+System.currentTimeMillis()+".jpg";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("operation","guard_attendance"));
            nameValuePairs.add(new BasicNameValuePair("supvid",supvid));
            nameValuePairs.add(new BasicNameValuePair("siteid",siteid));
            nameValuePairs.add(new BasicNameValuePair("guardid",guardid));
            nameValuePairs.add(new BasicNameValuePair("guardname",guardnameex));
            // "".trim() binds before the concatenation, so this is just latt1 + "", e.g. "0.0"
            // before any fix.
            nameValuePairs.add(new BasicNameValuePair("lat",latt1+"".trim()));
            nameValuePairs.add(new BasicNameValuePair("lon",longt1+"".trim()));

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // Plain HTTP form POST to the configured host.
            HttpPost httpPost = new HttpPost("http://"+host+"/k1webservices/webservicesupdated.php");
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // The response body is never read, so any HTTP status counts as success; only an
                // exception yields "eror1".
                HttpResponse response = httpClient.execute(httpPost,localContext);
                response.getEntity();

            } catch(Exception e){
                e.printStackTrace();
                return "eror1";
            } finally {
                // Runs on both paths, releasing the client's connections before the result is
                // returned.
                httpClient.getConnectionManager().shutdown();
            }

            return "Success";
        }


        @Override
        protected void onPostExecute(String result){
            super.onPostExecute (result);
            // The message is set and the dialog dismissed at once, so the result text is not
            // visibly kept.
            pd.setMessage(result);
            pd.show();
            pd.hide();
            pd.dismiss();

            // the attendance did not reach the web service: stay on this screen to send it again
            if (result.equals("eror1")) {
                // Shows the raw "eror1" string.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }

            // confirm, then go back to the list of guards

            AlertDialog.Builder builder = new AlertDialog.Builder(GuardAttendance.this);
            // Not cancelable, so OK is the only way to close it.
            builder.setMessage("Attendance Taken Successfully").setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    String supvids=null, siteids=null, sitenames=null;
                    // The supervisor and site values are read from the intent again rather than
                    // from the fields.
                    Bundle extra=getIntent().getExtras();
                    if(extra!=null)
                    {
                        supvids=extra.getString("supvid");
                        siteids=extra.getString("siteid");
                        sitenames=extra.getString("sitename");

                    }
                    Intent intent = new Intent(GuardAttendance.this, ListGuards.class);
                    intent.putExtra("supvid",supvids);
                    intent.putExtra("siteid",siteids);
                    intent.putExtra("sitename",sitenames);
                    startActivity(intent);
                    // The activity is finished before the dialog is cancelled.
                    finish();

                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }
    /**
     * Receives GPS fixes, copies them into both coordinate pairs, updates the readiness label and
     * reports the position to the server.
     */
    public class MyLocListener implements LocationListener
    {

        @Override
        public void onLocationChanged(Location loc)
        {

            if(loc != null)
            {
                latt=loc.getLatitude();
                longt=loc.getLongitude();

                latt1=latt;
                longt1=longt;
                // Only latitude is tested: a fix with latitude exactly 0.0 shows "Location Not
                // Ready" whatever its longitude.
                if(latt1==0)
                {
                    rdd.setTextColor(Color.parseColor("#ff0000"));
                    rdd.setText("Location Not Ready");
                }
                else {
                    rdd.setTextColor(Color.parseColor("#00ff00"));
                    rdd.setText("Location Ready");
                }
                // One GET per delivered fix, each on a new task.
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
    }//MyLocListener Ends here
    @Override
    protected void onResume() {
        super.onResume();

        // Registers the listener again with a 400 ms / 1 m minimum, replacing any earlier request
        // for the same listener.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    400,   1, locationListener);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Stops fixes while paused, so no live-position GETs are sent in the background.
            locationManager.removeUpdates(locationListener);
        }
    }
    /**
     * Sends the current latt and longt with supervisor and site to the live-update operation; its
     * result is not used.
     */
    private class UpdateLocationWithRest extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            // To retrieve the supervisor and site data
            Bundle extra=getIntent().getExtras();
            // Overwrites the activity's supervisor and site fields from the extras on the
            // background thread.
            if(extra!=null)
            {
                supvid=extra.getString("supvid");
                siteid=extra.getString("siteid");
                sitename=extra.getString("sitename");
            }


            //--------------- Sending Data Cordinates to the server --------------------- //

            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // supvid and sitename must be non-null, since they are encoded here, outside the try;
            // siteid is inserted unencoded.
            HttpGet httpGet = new HttpGet("http://"+host+"/k1webservices/webservicesupdated.php?operation=live_updt&supvid="+URLEncoder.encode(supvid)+"&siteid="+siteid+"&sitename="+ URLEncoder.encode(sitename)+"&lon="+longt+"&lat="+latt);
            String text = null;
            try {
                HttpResponse response = httpClient.execute(httpGet, localContext);
                response.getEntity();

            } catch(Exception e){
                e.printStackTrace();
            }
            // Runs after both success and a caught exception.
            httpClient.getConnectionManager().shutdown();
            // text is never assigned, so the task always returns null.
            return text;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        dbas.close();
    }
    @Override
    public void onBackPressed() {
        // Uses the fields, which hold the same extras that the back button reads.
        Intent intent = new Intent(GuardAttendance.this, ListGuards.class);
        intent.putExtra("supvid",supvid);
        intent.putExtra("siteid",siteid);
        intent.putExtra("sitename",sitename);
        startActivity(intent);
        this.finish();
    }
}
