/*
 * Records a guard's sign-out. It shows the guard name passed in the launching intent, lets the
 * supervisor take a camera photo for preview, and posts the guard_mk_over operation with the guard
 * id to the web service. Before the camera starts, the photo path is saved in a local SQLite
 * table, and onActivityResult reads the last saved path back to decode the preview. The upload
 * runs in an AsyncTask behind a progress dialog. On success, a dialog leads back to ListGuards
 * with the supervisor, site id and site name extras; on failure, a toast appears and this screen
 * stays open.
 */
package com.norrolin.k1supervisorapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class GuardAttendanceOut extends AppCompatActivity {
    TextView guardname;
    Button cpic,btnbck,btnhm,btn_attendance;
    ImageView imageprev;
    Uri selectedImage;
    String filePath;
    String capPath;
    Bitmap photo;
    Uri fileUri;
    /**
     * Opened in onCreate and closed in onDestroy; only the photo-path table tbl_lgintm is used
     * through it.
     */
    SQLiteDatabase dbas;
    String picturePath, ba1;
    String host;

    /**
     * Filled from the launching intent's extras in onCreate and left null when there are none, in
     * which case the label reads "Guard: null".
     */
    String supvid = null;
    String siteid = null;
    String sitename = null;
    String guardid = null;
    String guardnameex = null;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_attendance_out);
        host=getString(R.string.host);

        dbas = openOrCreateDatabase("flpath.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        // The table has one text column and no key or unique constraint, so "insert or replace"
        // never finds a conflict and every capture appends a new row.
        String sqlct = "Create table IF NOT EXISTS tbl_lgintm (value text);";
        dbas.execSQL(sqlct);

        guardname = (TextView) findViewById(R.id.guardname);
        imageprev =(ImageView)findViewById(R.id.imageprev);
        cpic =(Button)findViewById(R.id.cpic);
        btn_attendance =(Button)findViewById(R.id.btn_attendance);


        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            supvid = extras.getString("supvid");
            siteid = extras.getString("siteid");
            sitename = extras.getString("sitename");
            guardid = extras.getString("guardid");
            guardnameex = extras.getString("guardname");
        }

        btnbck =(Button)findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String supvids = null;
                String siteids = null;
                String sitenames = null;
                // The extras are read again from the intent rather than taken from the fields;
                // only supervisor, site id and site name are forwarded, not the guard id or name.
                Bundle extra = getIntent().getExtras();
                if(extra !=null)
                {
                    supvids = extra.getString("supvid");
                    siteids = extra.getString("siteid");
                    sitenames = extra.getString("sitename");
                }
                Intent intent=new Intent(GuardAttendanceOut.this, ListGuards.class);
                intent.putExtra("supvid",supvids);
                intent.putExtra("siteid", siteids);
                intent.putExtra("sitename",sitenames);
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
                Intent intent=new Intent(GuardAttendanceOut.this, Home.class);

                intent.putExtra("supvid",supvids);
                intent.putExtra("siteid", siteids);
                intent.putExtra("sitename",sitenames);
                startActivity(intent);
                finish();
            }
        });


        guardname.setText("Guard: "+ guardnameex);

        cpic.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                PackageManager pm = getApplicationContext().getPackageManager();

                boolean has_camera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

                if (has_camera) {

                    // Photos go to an Images folder under the public Pictures directory. The file
                    // name is the current time in milliseconds in hex, so 1700000000000 ms gives
                    // "18bcfe56800.jpg".
                    String myfurl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Images" + File.separator;
                    filePath = myfurl +  Long.toHexString(System.currentTimeMillis()) + ".jpg";
                    String sqlins = "Insert or replace into tbl_lgintm (value) values (?);";
                    // The path is written to the database before the camera starts, so
                    // onActivityResult can read it back from storage rather than relying on this
                    // activity's fields.
                    dbas.execSQL(sqlins, new Object[]{filePath});
                    capPath = filePath;
                    File file = new File(myfurl);
                    // The folder must exist before the camera app tries to write the output file
                    // into it.
                    if (!file.exists())
                        file.mkdirs();
                    fileUri = Uri.fromFile(new File(filePath));
                    Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT makes the camera write the full-size image to this file, and
                    // request code 100 is the one onActivityResult checks for.
                    photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(photoCaptureIntent,100);
                } else {
                    Toast.makeText(getApplication(), "Camera not supported", Toast.LENGTH_LONG).show();
                }
            }

        });
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);



        btn_attendance.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap starts a new task, so repeated taps send repeated posts.
                new UploadToServer().execute();

            }

        });
    }

    /**
     * Decodes an image scaled down by a single integer sample factor. The factor is first set from
     * the height ratio; if the width divided by that factor still exceeds reqWidth, it is
     * recomputed from the width ratio alone. For example, with a 4000x1000 image and 800x600
     * requested, the height gives round(1000/600)=2, the width 4000/2=2000 is still over 800, so
     * the factor becomes round(4000/800)=5.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imagePath,
                                                     int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Calculate inSampleSize
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // A factor of 1 (no scaling) is kept when the image is already no taller than reqHeight.
        int scaleFactor =1;
        if(options.outHeight > reqHeight){
            scaleFactor = Math.round(((float)options.outHeight/(float)reqHeight));
        }

        int afw = options.outWidth/scaleFactor;

        if(afw > reqWidth){
            scaleFactor = Math.round(((float)options.outWidth/(float)reqWidth));
        }


        // Decode bitmap with inSampleSize set

        options.inSampleSize = scaleFactor;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);

    }

    /**
     * Handles only request 100 with RESULT_OK; a cancelled capture leaves the preview unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String sql1 = "select * from tbl_lgintm";

            Cursor c = dbas.rawQuery(sql1, null);
            // the picture just taken is the last path stored
            c.moveToLast();

            String lp = c.getString(0);
            c.close();
            File imf = new File(lp);

            // The photo is decoded at full resolution from the path read back from the database.
            Bitmap photo = BitmapFactory.decodeFile(imf.getAbsolutePath());

            imageprev.setImageBitmap(photo);
            Toast.makeText(getApplicationContext(), "Picture Taken: " + guardnameex, Toast.LENGTH_LONG).show();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbas.close();
    }

    /**
     * Behaves the same as the back button, returning to ListGuards with the same three extras.
     */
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
        Intent intent=new Intent(GuardAttendanceOut.this, ListGuards.class);
        intent.putExtra("supvid",supvids);
        intent.putExtra("siteid", siteids);
        intent.putExtra("sitename",sitenames);
        startActivity(intent);
        finish();

    }
    private class UploadToServer extends AsyncTask<Void, Void,String> {
        /**
         * Created when the task is constructed, which happens in the click handler on the UI
         * thread.
         */
        private ProgressDialog pd = new ProgressDialog((GuardAttendanceOut.this));
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Wait ...");
            pd.show();
        }


        protected String doInBackground(Void... params) {

            String nameImage= guardid +"-" + System.currentTimeMillis() + ".jpg";

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The request body carries only these two form fields.
            nameValuePairs.add(new BasicNameValuePair("operation", "guard_mk_over"));
            nameValuePairs.add(new BasicNameValuePair("grid", guardid));


            // Start defining the HTTP request to be sent to the server
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // The host comes from a string resource, and the request uses plain HTTP to the same
            // endpoint as the other screens.
            HttpPost httpPost = new HttpPost("http://"+host+"/k1webservices/webservicesupdated.php");

            try {
                // Add your data
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Send out the HTTP POST request
                HttpResponse response = httpClient.execute(httpPost, localContext);

                // The response body and status are not examined, so any reply counts as "Success";
                // only an exception, such as a network or encoding error, produces "eror1".
                response.getEntity();

            }catch (Exception e) {
                e.printStackTrace();
                return "eror1";
            } finally {
                // Runs on both the success and the exception path, so the client's connections are
                // released either way.
                httpClient.getConnectionManager().shutdown();
            }

            return "Success";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress dialog is dismissed right after its text is set, before the result is
            // acted on.
            pd.setMessage("" + result);
            pd.show();

            pd.hide();
            pd.dismiss();
            // the attendance did not reach the web service: stay on this screen to send it again
            if (result.equals("eror1")) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                return;
            }
            // The dialog can't be cancelled, so the only way out is OK, which returns to
            // ListGuards using the extras saved in onCreate.
            AlertDialog.Builder builder = new AlertDialog.Builder(GuardAttendanceOut.this);
            builder.setMessage("Attendance Taken Successfully")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(GuardAttendanceOut.this, ListGuards.class);
                            intent.putExtra("supvid", supvid);
                            intent.putExtra("siteid", siteid);
                            intent.putExtra("sitename", sitename);
                            startActivity(intent);
                            finish();
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }
}
