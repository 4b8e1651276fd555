/*
 * Stops the web service and checks that each screen that calls it shows the toast eror1 without
 * crashing or moving on. The first test opens the list screens in turn and tracks the running
 * toast count, since each failed load must add exactly one toast. The second test submits a site
 * transfer, two requisitions and both attendance screens. It checks that each one stays open,
 * shows no success dialog, and that no other activity is started.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// the web service can't be reached: each screen's request shows the toast "eror1" instead of crashing or going on
public class UnreachableServiceTest extends K1TestBase {

    /**
     * Waits until the total number of toasts shown so far equals count, then checks the latest is
     * eror1; counts run on across the whole test, not per screen.
     */
    private static void toasted(int count) throws Exception {
        waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals("eror1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensShowEror1WhenTheServiceIsDown() throws Exception {
        server.stop();
        ListGuards guards = open(ListGuards.class, site());
        // Opening ListGuards and calling settstr with G3 together must give two toasts, so each
        // later screen raises the total by one.
        guards.settstr("G3");
        toasted(2);
        open(ListSiteTrf.class, site());
        toasted(3);
        open(SalarySummary.class, site());
        toasted(4);
        open(ItemListRqs.class, site().putExtra("oprc", "sts"));
        toasted(5);
    }

    // a submission that can't reach the web service shows "eror1" and stays on its screen, to be sent again
    @Test
    public void submissionsStayOnTheirScreenWhenTheServiceIsDown() throws Exception {
        SiteFrTfr target = open(SiteFrTfr.class, site().putExtra("grdid", "G2").putExtra("grdname", "Bala Murugan")
                .putExtra("nsiteid", "101").putExtra("nsitename", "Norrolin Tower").putExtra("fromdtm", "2026-12-1 8:0:0").putExtra("todtm", "2026-12-2 8:0:0"));
        // The target row is tapped while the service still runs, so the site list loads; stopping
        // it only afterwards makes just the confirmation fail, giving the first toast.
        tap(rows(target, R.id.id_site_list_ftr, 3), 2);
        server.stop();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        toasted(1);
        assertFalse(target.isFinishing());

        Intent guard = site().putExtra("guardid", "G1").putExtra("guardname", "Arjun Singh");
        Activity[] screens = {
                open(ReqsItem.class, site().putExtra("oprc", "grd").putExtra("grdid", "G2").putExtra("grdname", "Bala Murugan")
                        .putExtra("itemid", "2").putExtra("itemname", "Shoes")),
                open(ReqsItemSts.class, site().putExtra("oprc", "sts").putExtra("itemid", "11").putExtra("itemname", "Utensils")),
                open(GuardAttendance.class, guard),
                open(GuardAttendanceOut.class, guard)};
        // Submit button ids, paired by index with the screens above; toast totals start at 2
        // because the transfer already gave one.
        int[] submit = {R.id.requestquery, R.id.requestquery, R.id.btn_attendance, R.id.btn_attendance};
        for (int i = 0; i < screens.length; i++) {
            click(screens[i], submit[i]);
            toasted(i + 2);
            assertFalse(screens[i].isFinishing());
            // no "Attendance Taken Successfully"
            assertFalse(dialog().isShowing());
        }
        // None of the failed submissions may have started another activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
