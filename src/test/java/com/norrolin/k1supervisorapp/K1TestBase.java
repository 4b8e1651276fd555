/*
 * Gives each Robolectric test a fresh K1WebService seeded from SEED, reachable at the same address
 * the app's requests use, with both location permissions granted. Helpers open activities, take
 * the intents they start and deliver GPS fixes. They also click views, list rows and dialog
 * buttons, and idle the main looper afterwards so posted work runs. waitFor polls until background
 * results arrive.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import server.K1WebService;

// Starts the web service's stand-in on the port of the string resource host for each test.
@RunWith(RobolectricTestRunner.class)
public abstract class K1TestBase {
    protected Application app;
    protected K1WebService server;
    protected String url;

    @Before
    public void startWebService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String host = app.getString(R.string.host);
        // The same path the app requests, so send reaches the operations the app uses.
        url = "http://" + host + "/k1webservices/webservicesupdated.php?";
        server = new K1WebService(K1WebService.SEED);
        // The port is whatever follows the first colon of host, so a host ending in ":8080" gives
        // 8080. With no colon, substring keeps the whole host and parseInt throws.
        server.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        // Tests that need a permission missing deny it again after this.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopWebService() {
        server.stop();
    }

    // idles the main looper (AsyncTask results land there) until the condition holds
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Ten second limit. The condition is checked after each idle, so it sees results that
        // finished tasks posted to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets background threads and the server move on between polls.
            Thread.sleep(20);
        }
    }

    // a request to the stand-in that is only the test's setup
    protected String send(String query) throws Exception {
        try (InputStream in = new URL(url + query).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    protected static Intent site(String supvid, String siteid, String sitename) {
        return new Intent().putExtra("supvid", supvid).putExtra("siteid", siteid).putExtra("sitename", sitename);
    }

    protected static Intent site() {
        return site("S1", "101", "Norrolin Tower");
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // the next activity the app started, which must be of that class
    protected Intent nextStarted(Class<?> cls) {
        // Takes one intent off Robolectric's queue per call. With none left the intent is null and
        // the next line throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void assertSite(Intent intent, String supvid, String siteid, String sitename) {
        assertEquals(supvid, intent.getStringExtra("supvid"));
        assertEquals(siteid, intent.getStringExtra("siteid"));
        assertEquals(sitename, intent.getStringExtra("sitename"));
    }

    protected ShadowLocationManager locations() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    // a GPS fix, handed to every listener of the location manager
    protected void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Robolectric hands the location to each listener registered with the app's
        // LocationManager.
        locations().simulateLocation(location);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ListView rows(Activity activity, int id, int count) throws Exception {
        final ListView list = (ListView) activity.findViewById(id);
        // Waits for the exact row count, so a list still loading does not pass early.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    protected static void tap(ListView list, int position) {
        // Position and id are the same value, so a handler reading either gets the row index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        // The latest alert dialog shown, or null if none. A dismissed dialog is still returned
        // until another is shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the first view of that type in the tree
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, each parent before its children, and null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
