/*
 * Opens each screen in the table with its extras and tries its btnbck button, its btnhm button and
 * the back key. Each way out must start the listed activity with the supervisor and site extras
 * and finish the screen. Home's back key and the site list's back key are checked after the table.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

// job 13: back and home buttons, and the back key, return where each screen's code says, with the site
public class NavigationTest extends K1TestBase {

    /**
     * A button of 0 means the back key; any other value is a view id to click.
     */
    private void check(Class<? extends Activity> screen, Intent extras, int button, Class<?> target) {
        Activity activity = open(screen, extras);
        if (button == 0) {
            activity.onBackPressed();
        } else {
            click(activity, button);
        }
        Intent intent = nextStarted(target);
        assertSite(intent, "S1", "101", "Norrolin Tower");
        // Returning to ItemListRqs must also carry oprc and grdid from the screen's extras.
        if (target == ItemListRqs.class) {
            assertEquals("grd", intent.getStringExtra("oprc"));
            assertEquals("G1", intent.getStringExtra("grdid"));
        }
        // Each screen finishes itself rather than staying on the back stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyScreenReturnsWithTheSite() {
        // Extras that the guard, item and movement screens read, each built on the site extras.
        Intent guard = site().putExtra("guardid", "G1").putExtra("guardname", "Arjun Singh");
        Intent item = site().putExtra("oprc", "grd").putExtra("grdid", "G1").putExtra("grdname", "Arjun Singh")
                .putExtra("itemid", "1").putExtra("itemname", "Uniform");
        Intent move = site().putExtra("nsiteid", "101").putExtra("nsitename", "Norrolin Tower").putExtra("grdid", "G1")
                .putExtra("grdname", "Arjun Singh").putExtra("fromdtm", "2026-12-1 8:0:0").putExtra("todtm", "2026-12-2 8:0:0");
        // screen, its extras, where btnbck, btnhm and the back key go
        Object[][] screens = {
                {ListGuards.class, site(), Home.class, Home.class, Home.class},
                {GuardAttendance.class, guard, ListGuards.class, Home.class, ListGuards.class},
                {GuardAttendanceOut.class, guard, ListGuards.class, Home.class, ListGuards.class},
                {SalarySummary.class, site(), Home.class, Home.class, Home.class},
                {ListSiteTrf.class, site(), Home.class, Home.class, Home.class},
                {SelectGuardTrf.class, move, Home.class, Home.class, Home.class},
                {SiteFrTfr.class, move, Home.class, Home.class, Home.class},
                {ReqsAction.class, site(), Home.class, Home.class, Home.class},
                {GuardFrRqs.class, site(), Home.class, Home.class, Home.class},
                {ItemListRqs.class, item, Home.class, Home.class, Home.class},
                {ReqsItem.class, item, ItemListRqs.class, Home.class, ItemListRqs.class},
                {ReqsItemSts.class, item, ItemListRqs.class, Home.class, ItemListRqs.class},
        };
        // Each screen is opened three times, once per way out, because each check finishes its
        // screen.
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) s[0];
            check(screen, (Intent) s[1], R.id.btnbck, (Class<?>) s[2]);
            check(screen, (Intent) s[1], R.id.btnhm, (Class<?>) s[3]);
            check(screen, (Intent) s[1], 0, (Class<?>) s[4]);
        }
        // Home's back key starts Home again with the site.
        check(Home.class, site(), 0, Home.class);

        // the site list's back key opens the list again, for the same supervisor
        open(List_Sites.class, new Intent().putExtra("spvid", "S1")).onBackPressed();
        // List_Sites reads spvid, not supvid, and its back key passes that id on.
        assertEquals("S1", nextStarted(List_Sites.class).getStringExtra("spvid"));
    }
}
