/*
 * Walks the guard movement flow from Home. It picks the current site in the transfer list and one
 * of its guards, sets a start and end date and time in two dialogs, then chooses a target site in
 * SiteFrTfr and confirms. The server then holds one move, and each site's guard request list shows
 * the guard under the target site. The second test checks that cancelling or declining leaves each
 * screen open and records nothing.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TimePicker;

import java.util.Map;

import org.junit.Test;

// job 10: moving a guard to another site
public class MovementTest extends K1TestBase {

    private SelectGuardTrf guardsOfTower() throws Exception {
        Home home = open(Home.class, site());
        click(home, R.id.btnMovement);
        ListSiteTrf sites = open(ListSiteTrf.class, nextStarted(ListSiteTrf.class));
        // Two transfer sites; row 0 is the current site, passed on as nsiteid and nsitename.
        ListView list = rows(sites, R.id.id_site_list_trf, 2);
        assertEquals("Harbour Mall", list.getAdapter().getItem(1));
        tap(list, 0);
        Intent intent = nextStarted(SelectGuardTrf.class);
        assertEquals("101", intent.getStringExtra("nsiteid"));
        assertEquals("Norrolin Tower", intent.getStringExtra("nsitename"));
        return open(SelectGuardTrf.class, intent);
    }

    /**
     * Checks the latest dialog's title, fills its date and time pickers and confirms it.
     */
    private static void pick(String title, int year, int month, int day, int hour, int minute) {
        AlertDialog dialog = dialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // DatePicker months count from 0, so month 11 is written as 12.
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void guardIsMovedToTheChosenSiteForTheChosenDates() throws Exception {
        SelectGuardTrf guards = guardsOfTower();
        ListView list = rows(guards, R.id.id_guard_list_ftr, 3);
        tap(list, 0);
        // Confirming the start opens the end dialog, and confirming the end starts SiteFrTfr.
        pick("Date Effective From", 2026, 11, 12, 8, 30);
        pick("Date Effective To", 2026, 11, 20, 18, 5);

        Intent intent = nextStarted(SiteFrTfr.class);
        // Parts are not zero-padded and seconds are 0: hour 8 minute 30 gives 8:30:0, and hour 18
        // minute 5 gives 18:5:0.
        assertEquals("2026-12-12 8:30:0", intent.getStringExtra("fromdtm"));
        assertEquals("2026-12-20 18:5:0", intent.getStringExtra("todtm"));
        assertEquals("G1", intent.getStringExtra("grdid"));
        SiteFrTfr target = open(SiteFrTfr.class, intent);
        final ListView sites = rows(target, R.id.id_site_list_ftr, 3);
        ((SearchView) target.findViewById(R.id.srchList)).setQuery("city", false);
        // Lower-case "city" still leaves one site, so the search ignores case.
        waitFor(() -> sites.getAdapter().getCount() == 1);
        tap(sites, 0);
        assertEquals("Confirm Movement", shadowOf(dialog()).getTitle().toString());
        assertEquals("Do you want to move Arjun Singh from Norrolin Tower to City Hospital", shadowOf(dialog()).getMessage().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming finishes SiteFrTfr and returns to Home with the current site. The move
        // request runs in the background and is awaited separately below.
        waitFor(target::isFinishing);
        assertSite(nextStarted(Home.class), "S1", "101", "Norrolin Tower");

        waitFor(() -> server.moves.size() == 1);
        Map<String, String> move = server.moves.get(0);
        assertEquals("101", move.get("fromsite"));
        assertEquals("103", move.get("tosite"));
        assertEquals("2026-12-12 8:30:0", move.get("fromdatetime"));
        assertEquals("2026-12-20 18:5:0", move.get("todatetime"));
        // After the move the guard is gone from site 101's list and appears in site 103's.
        assertEquals("{\"guardid\":\"G2#G3\",\"guardname\":\"Bala Murugan#Chandra Das\"}", send("operation=guard_rqs_lst_spv&supvid=101"));
        assertEquals("{\"guardid\":\"G1#G6\",\"guardname\":\"Arjun Singh#Farid Khan\"}", send("operation=guard_rqs_lst_spv&supvid=103"));
    }

    @Test
    public void cancelAndNoLeaveTheScreenWhereItWas() throws Exception {
        SelectGuardTrf guards = guardsOfTower();
        tap(rows(guards, R.id.id_guard_list_ftr, 3), 1);
        AlertDialog from = dialog();
        press(from, AlertDialog.BUTTON_NEGATIVE);
        // Cancel closes the dialog without opening another one, so dialog() still returns the
        // closed one.
        assertFalse(from.isShowing());
        assertEquals(from, dialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(guards.isFinishing());

        // Opens SiteFrTfr directly with the extras the date dialogs would set.
        Intent intent = site().putExtra("grdid", "G2").putExtra("grdname", "Bala Murugan").putExtra("nsiteid", "101")
                .putExtra("nsitename", "Norrolin Tower").putExtra("fromdtm", "2026-12-1 8:0:0").putExtra("todtm", "2026-12-2 8:0:0");
        SiteFrTfr target = open(SiteFrTfr.class, intent);
        tap(rows(target, R.id.id_site_list_ftr, 3), 1);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(target.isFinishing());
        // Declining the confirmation sends no move.
        assertTrue(server.moves.isEmpty());
    }
}
