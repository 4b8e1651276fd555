/*
 * Drives the guard attendance screens against the local K1WebService: the guard list with each
 * guard's time and its search box, and marking a guard on duty with a picture and a GPS fix. It
 * also marks a guard off duty after a confirmation dialog and checks ListGuards's settstr and
 * gettstr lookup. Setup requests go straight to the server through send. The screens' own requests
 * run in background tasks, so their results are awaited with waitFor. camera() must run before a
 * camera screen opens.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

// jobs 5 to 8: the site's guards, on duty, off duty, a guard's in/out time
public class GuardsTest extends K1TestBase {

    /**
     * Reaches ListGuards through Home's attendance button and checks the site extras are passed on
     * before opening it.
     */
    private ListGuards guards() throws Exception {
        Home home = open(Home.class, site());
        click(home, R.id.btnAttendance);
        Intent intent = nextStarted(ListGuards.class);
        assertSite(intent, "S1", "101", "Norrolin Tower");
        return open(ListGuards.class, intent);
    }

    /**
     * Puts a guard on duty directly on the server and returns the in time stored in that newest
     * record.
     */
    private String onDuty(String guardid, String guardname) throws Exception {
        send("operation=guard_attendance&supvid=S1&siteid=101&guardid=" + guardid + "&guardname=" + guardname + "&lat=1&lon=2");
        return server.attendances.get(server.attendances.size() - 1).get("intime");
    }

    // the phone's media provider, which scans the file a camera intent names before the camera starts
    public static class MediaScanner extends ContentProvider {
        /**
         * Every call gets back the file Uri of the path in arg, under EXTRA_STREAM; the method
         * name and extras are ignored.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The other methods hold no data: they return null or 0 rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The cast fails if imageprev holds anything but a BitmapDrawable.
     */
    private static Bitmap preview(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageprev)).getDrawable()).getBitmap();
    }

    /**
     * Reports a camera feature and registers MediaScanner under the media store authority before a
     * camera screen opens.
     */
    private void camera() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
    }

    // the camera writes a picture of that width to the file that GuardAttendanceOut named
    private static void picture(GuardAttendanceOut out, int width) throws Exception {
        click(out, R.id.cpic);
        // The output file is taken from the EXTRA_OUTPUT Uri the screen put into its capture
        // intent.
        Intent capture = shadowOf(out).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream file = new FileOutputStream(photo)) {
            // Writes a JPEG of the given width by 30 pixels, at quality 90, into that file.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // The result intent is empty, so the screen has to load the picture from the file.
        shadowOf(out).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void guardsOfTheSiteWithTheirTimesAreSearchable() throws Exception {
        // G2 is put on duty before the list loads, so its row shows that in time.
        String intime = onDuty("G2", "Bala");
        ListGuards guards = guards();
        ListView list = rows(guards, R.id.id_guard_list, 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bala Murugan", text(row.findViewById(R.id.title)));
        assertEquals(intime, text(row.findViewById(R.id.paid)));
        // A guard with no attendance shows "-" as its time.
        assertEquals("-", text(list.getAdapter().getView(0, null, list).findViewById(R.id.paid)));

        ((SearchView) guards.findViewById(R.id.srchList)).setQuery("CHAN", false);
        // setQuery without submitting already filters, and "CHAN" matches one guard whatever the
        // case.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Chandra Das", text(list.getAdapter().getView(0, null, list).findViewById(R.id.title)));
    }

    @Test
    public void guardNotOnDutyIsMarkedOnDuty() throws Exception {
        ListGuards guards = guards();
        // Row 2 is not on duty, so the tap opens GuardAttendance with no confirmation.
        tap(rows(guards, R.id.id_guard_list, 3), 2);
        Intent intent = nextStarted(GuardAttendance.class);
        assertEquals("G3", intent.getStringExtra("guardid"));
        assertEquals("Chandra Das", intent.getStringExtra("guardname"));
        assertSite(intent, "S1", "101", "Norrolin Tower");

        camera();
        GuardAttendance attendance = open(GuardAttendance.class, intent);
        assertEquals("Guard: Chandra Das", text(attendance.findViewById(R.id.guardname)));
        click(attendance, R.id.cpic);
        Intent capture = shadowOf(attendance).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Here the picture comes back as the data extra, and the preview shows that same bitmap
        // object.
        shadowOf(attendance).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals(picture, preview(attendance));

        fix(12.5, 77.25);
        // The screen shows Location Ready once the fix reaches its listener.
        waitFor(() -> "Location Ready".equals(text(attendance.findViewById(R.id.rdd))));

        click(attendance, R.id.btn_attendance);
        waitFor(() -> dialog() != null && "Attendance Taken Successfully".equals(shadowOf(dialog()).getMessage().toString()));
        Map<String, String> taken = server.attendances.get(0);
        assertEquals("G3", taken.get("guardid"));
        assertEquals("Chandra Das", taken.get("guardname"));
        assertEquals("101", taken.get("siteid"));
        // The coordinates reach the server as the doubles' default text.
        assertEquals("12.5", taken.get("lat"));
        assertEquals("77.25", taken.get("lon"));
        // The list reply now carries the stored in time in this guard's time field.
        assertTrue(send("operation=guard_list&supvid=101").contains("\"time\":\"-#-#" + taken.get("intime") + "\""));

        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertSite(nextStarted(ListGuards.class), "S1", "101", "Norrolin Tower");
    }

    @Test
    public void guardOnDutyIsMarkedOffDutyOnceConfirmed() throws Exception {
        onDuty("G1", "Arjun");
        ListGuards guards = guards();
        ListView list = rows(guards, R.id.id_guard_list, 3);

        // No keeps the list where it was
        tap(list, 0);
        // Tapping an on-duty guard asks for confirmation before GuardAttendanceOut opens.
        assertEquals("Confirm Guard Out", shadowOf(dialog()).getTitle().toString());
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(guards.isFinishing());

        tap(list, 0);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent intent = nextStarted(GuardAttendanceOut.class);
        assertEquals("G1", intent.getStringExtra("guardid"));
        assertEquals("Arjun Singh", intent.getStringExtra("guardname"));

        camera();
        GuardAttendanceOut out = open(GuardAttendanceOut.class, intent);
        picture(out, 40);
        assertEquals(40, preview(out).getWidth());
        // a second picture replaces the first in the preview
        Thread.sleep(5);
        // The widths, 40 then 50, tell the two pictures apart in the preview.
        picture(out, 50);
        assertEquals(50, preview(out).getWidth());

        click(out, R.id.btn_attendance);
        // The server's out time and the success dialog both follow the background request, so each
        // is awaited in turn.
        waitFor(() -> !server.attendances.get(0).get("outtime").isEmpty());
        assertTrue(send("operation=guard_list&supvid=101").contains("\"time\":\"-#-#-\""));
        waitFor(() -> dialog() != null && "Attendance Taken Successfully".equals(shadowOf(dialog()).getMessage().toString()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertSite(nextStarted(ListGuards.class), "S1", "101", "Norrolin Tower");
    }

    @Test
    public void inOutTimeOfTheListsGuardForACaller() throws Exception {
        onDuty("G3", "Chandra");
        // guard_mk_over gives the guard an out time on the server before the list opens.
        send("operation=guard_mk_over&grid=G3");
        String outtime = server.attendances.get(0).get("outtime");
        assertNotEquals("", outtime);
        final ListGuards guards = guards();
        rows(guards, R.id.id_guard_list, 3);

        guards.settstr("G3");
        // gettstr stays null until the lookup started by settstr comes back.
        waitFor(() -> guards.gettstr() != null);
        assertEquals(outtime, guards.gettstr());
    }
}
