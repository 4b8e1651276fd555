/*
 * Shows the requisition items for one operation type (oprc), fetched from the host's rqs_list
 * operation, and sends the user to ReqsItemSts or ReqsItem for the item they tap. A local SQLite
 * table tbl_item in itemtrk.db supplies the quantity and size text shown beside each item name.
 * This screen only reads that table, and on every path back to Home it deletes all its rows. The
 * list is built through showListview, generateData and ItmAdapter once the background request
 * returns, and the search box filters the adapter in place.
 */
package com.norrolin.k1supervisorapp;

import android.content.Intent;
import android.database.Cursor;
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

public class ItemListRqs extends AppCompatActivity {
    String host;
    ListView id_item_rqs;
    Button btnbck,btnhm;
    SQLiteDatabase sqds;
    TextView gnm;
    SearchView srchList;

    /**
     * All start as null and are filled from the launch extras, then forwarded to the next screen;
     * guardid and guardname stay null unless oprc is "grd".
     */
    String uiid=null, siteid=null, sitename=null, guardid, guardname, oprc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list_rqs);
        host = getString(R.string.host);
        gnm = (TextView) findViewById(R.id.txttz);

        id_item_rqs = (ListView) findViewById(R.id.id_item_rqs);

        srchList = (SearchView) findViewById(R.id.srchList);

        guardid=null;
        guardname=null;
        oprc=null;
        // The table is created if missing so that generateData's lookups work on first use; rows
        // are looked up by item name in itmnm.
        sqds = openOrCreateDatabase("itemtrk.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        String sqlct = "Create table IF NOT EXISTS tbl_item (itmnm text, qtt varchar(40), size varchar(40));";
        sqds.execSQL(sqlct);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Whenever any extras are given, oprc must be among them, because toString() is called
            // on it. The same holds for supvid, siteid and sitename below, and for grdid and
            // grdname when oprc is "grd".
            oprc = extra.getString("oprc").toString().trim();
            if(oprc.equals("grd")){
                guardid = extra.getString("grdid").toString().trim();
                guardname = extra.getString("grdname").toString().trim();
                gnm.setText("Guard: "+guardname);
            }

            uiid = extra.getString("supvid").toString().trim();
            siteid = extra.getString("siteid").toString().trim();
            sitename = extra.getString("sitename").toString().trim();

        }

        // Started only after oprc is read, because the request URL includes it; the list, search
        // and click listeners are set only once the reply arrives.
        new ItemListWithRest().execute();

        btnbck = (Button) findViewById(R.id.btnbck);
        btnbck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String supvids = null,siteids = null,sitenames = null;
                Bundle extra= getIntent().getExtras();
                if(extra != null){
                    supvids= extra.getString("supvid");
                    siteids= extra.getString("siteid");
                    sitenames= extra.getString("sitename");
                }
                try{
                    // Clears all locally stored quantities and sizes before going home. Any
                    // failure, such as the database already being closed, is ignored so navigation
                    // still happens.
                    sqds.execSQL("delete from tbl_item");
                    sqds.close();
                }catch(Exception e){

                }
                // Home gets the raw extras from the launch intent, not the trimmed fields.
                Intent intent = new Intent(ItemListRqs.this, Home.class);
                intent.putExtra("supvid", supvids);
                intent.putExtra("siteid", siteids);
                intent.putExtra("sitename", sitenames);
                startActivity(intent);
                finish();
            }
        });
        btnhm = (Button) findViewById(R.id.btnhm);
        // The home button behaves exactly like the back button.
        btnhm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String supvids = null,siteids = null,sitenames = null;
                Bundle extra= getIntent().getExtras();
                if(extra != null){
                    supvids= extra.getString("supvid");
                    siteids= extra.getString("siteid");
                    sitenames= extra.getString("sitename");
                }
                try{
                    sqds.execSQL("delete from tbl_item");
                    sqds.close();
                }catch(Exception e){

                }
                Intent intent = new Intent(ItemListRqs.this, Home.class);
                intent.putExtra("supvid", supvids);
                intent.putExtra("siteid", siteids);
                intent.putExtra("sitename", sitenames);
                startActivity(intent);
                finish();
            }
        });



    }

    private class ItemListWithRest extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // oprc is appended without URL encoding.
            HttpGet httpGet = new HttpGet("http://"+ host+"/k1webservices/webservicesupdated.php?operation=rqs_list&oprc=" + oprc);
            try {
                HttpResponse response = httpClient.execute( httpGet, localContext );
                HttpEntity entity = response.getEntity();

                result = getASCIIContentFromEntity( entity );
            } catch( Exception e ) {
                // On failure result stays null, so onPostExecute shows no list and only this toast
                // appears.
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
            return result;
        }

        /**
         * Copies the entity stream into memory, at most 4096 bytes per read, until read returns
         * -1, then decodes the bytes with the platform default charset. For example, a 10,000-byte
         * body read in full chunks takes reads of 4096, 4096 and 1808 bytes.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
            InputStream in = entity.getContent();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n = 1;
            while( n>0 ) {
                byte[] b = new byte[4096];
                n = in.read( b );

                if( n>0 ) out.write(b, 0, n);
            }
            return out.toString();
        }

        @Override
        protected void onPostExecute(String results) {
            if( results != null ) {

                JSONParser parser = new JSONParser();
                try {
                    // The reply must be a JSON object whose string fields itemid and itemname are
                    // each '#'-joined lists in the same order.
                    Object obj = parser.parse(results);
                    JSONObject jsonobj = (JSONObject) obj;
                    String res1 = (String) jsonobj.get("itemid");
                    String res2 = (String) jsonobj.get("itemname");


                    // For example, itemid "3#7" and itemname "Rice#Oil" give ["3","7"] and
                    // ["Rice","Oil"]; split drops trailing empty strings, so "3#7#" also yields
                    // two ids.
                    String[] avr = res1.toString().split("\\#");
                    String[] avk = res2.toString().split("\\#");

                    // ids go first and names second; showListview passes them to generateData in
                    // swapped order, so names become titles and ids become itmids.
                    showListview(avr, avk);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "eror", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    public void showListview(final String[] ids,  final String[] items) {

        // create an adapter from the item names, ids and locally stored quantities

        final ItmAdapter adapter = new ItmAdapter(ItemListRqs.this, generateData(items, ids));
        // Assign adapter to ListView
        id_item_rqs.setAdapter(adapter);

        // Filtering runs on every keystroke as well as on submit; returning false leaves the
        // SearchView's default handling in place.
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

        // ListView Item Click Listener
        id_item_rqs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                // Positions refer to the adapter's current, possibly filtered list, so the name
                // and id looked up belong to the row the user sees.
                String value =  adapter.getItemIdNms(position);
                // Exactly "Utensils" or "Ceremonial" (case-sensitive) opens ReqsItemSts, and every
                // other item opens ReqsItem; both get the same extras.
                if ((value.equals("Utensils"))|| (value.equals("Ceremonial"))) {
                    Intent intent = new Intent(ItemListRqs.this, ReqsItemSts.class);
                    intent.putExtra("supvid", uiid);
                    intent.putExtra("grdid", guardid);
                    intent.putExtra("grdname", guardname);
                    intent.putExtra("siteid", siteid);
                    intent.putExtra("sitename", sitename);
                    intent.putExtra("itemid",adapter.getItemIdSts(position));
                    intent.putExtra("itemname",adapter.getItemIdNms(position));
                    intent.putExtra("oprc", oprc);
                    // On this path the database is closed but its rows are kept, unlike the back
                    // paths, which delete them first.
                    sqds.close();
                    startActivity(intent);
                    finish();

                }else {
                    Intent intent = new Intent(ItemListRqs.this, ReqsItem.class);
                    intent.putExtra("supvid", uiid);
                    intent.putExtra("grdid", guardid);
                    intent.putExtra("grdname", guardname);
                    intent.putExtra("siteid", siteid);
                    intent.putExtra("sitename", sitename);
                    intent.putExtra("itemid",adapter.getItemIdSts(position));
                    intent.putExtra("itemname",adapter.getItemIdNms(position));
                    intent.putExtra("oprc", oprc);
                    sqds.close();
                    startActivity(intent);
                    finish();
                }
            }

        });

    }

   /**
    * Builds one ItemGr per name, matched by index to the ids array, so iditm must have at least as
    * many entries as itmds. The quantity and size labels come from the first tbl_item row with
    * that name.
    */
   private ArrayList<ItemGr> generateData(String[] itmds, String[] iditm) {
       ArrayList<ItemGr> items = new ArrayList<>();
       for (int i = 0; i < itmds.length; i++) {
           String qt = "", szs="";
           String sql = "select * from tbl_item where itmnm = ?";
           try (Cursor c = sqds.rawQuery(sql, new String[]{itmds[i]})) {

               // When no row matches, moveToFirst fails, getString throws and the catch leaves
               // both labels empty. For example, a row ("Rice","5","") gives "Qty: 5" and an empty
               // size.
               c.moveToFirst();
               if (!"".equals(c.getString(1))) {
                   qt = "Qty: "+c.getString(1);
               }
               if (!"".equals(c.getString(2))) {
                   szs = "Size: "+c.getString(2);
               }
           } catch (Exception e) {

           }

           // The ItemGr fields are reused: paid holds the quantity label, grdid the size label and
           // itmids the server item id.
           items.add(new ItemGr(itmds[i], qt, szs, iditm[i]));
       }
       return items;
   }

    @Override
    public void onBackPressed() {
        String supvids = null,siteids = null,sitenames = null;
        Bundle extra= getIntent().getExtras();
        if(extra != null){
            supvids= extra.getString("supvid");
            siteids= extra.getString("siteid");
            sitenames= extra.getString("sitename");
        }
        try{
            sqds.execSQL("delete from tbl_item");
            sqds.close();
        }catch(Exception e){

        }
        Intent intent = new Intent(this, Home.class);
        intent.putExtra("supvid", supvids);
        intent.putExtra("siteid", siteids);
        intent.putExtra("sitename", sitenames);
        this.startActivity(intent);
        finish();
    }

}
