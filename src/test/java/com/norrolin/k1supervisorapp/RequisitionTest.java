/*
 * Drives the requisition screens from Home through to a submitted request, once for a single guard
 * and once for the whole site. Each step opens the next screen from the intent the previous one
 * started, fills in its fields and submits. It then checks both the parameters the web service
 * recorded and what the item list shows afterwards. The guard path runs ReqsAction, GuardFrRqs,
 * ItemListRqs and ReqsItem with oprc "grd". The site path skips choosing a guard and uses oprc
 * "sts", where row 0 opens ReqsItemSts and row 2 opens ReqsItem.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

// jobs 11 and 12: requisitions for a guard and for the site
public class RequisitionTest extends K1TestBase {

    /**
     * Shared start for both tests: opens Home for the site, presses its requisition button and
     * opens ReqsAction from the intent that click started.
     */
    private ReqsAction action() {
        Home home = open(Home.class, site());
        click(home, R.id.btnRequisition);
        return open(ReqsAction.class, nextStarted(ReqsAction.class));
    }

    @Test
    public void requisitionForAGuardIsSentAndShownInTheList() throws Exception {
        click(action(), R.id.frgrd);
        GuardFrRqs guards = open(GuardFrRqs.class, nextStarted(GuardFrRqs.class));
        // Taps the guard at index 1; the checks below expect it to be Bala Murugan with id G2.
        tap(rows(guards, R.id.id_guard_list_rqs, 3), 1);
        Intent intent = nextStarted(ItemListRqs.class);
        assertEquals("grd", intent.getStringExtra("oprc"));
        ItemListRqs items = open(ItemListRqs.class, intent);
        assertEquals("Guard: Bala Murugan", text(items.findViewById(R.id.txttz)));
        tap(rows(items, R.id.id_item_rqs, 4), 1);

        // After submitting, the screen must finish and start ItemListRqs again carrying the same
        // guard's id, so the list reopens for that guard.
        ReqsItem item = open(ReqsItem.class, nextStarted(ReqsItem.class));
        assertEquals("Shoes", text(item.findViewById(R.id.sgrd)));
        ((EditText) item.findViewById(R.id.itmqntt)).setText("2");
        ((EditText) item.findViewById(R.id.itmsz)).setText("9");
        click(item, R.id.requestquery);
        waitFor(item::isFinishing);
        Intent back = nextStarted(ItemListRqs.class);
        assertEquals("G2", back.getStringExtra("grdid"));

        // The request can reach the web service after the click returns, so the test waits for
        // exactly one recorded requisition before reading its parameters.
        waitFor(() -> server.requisitions.size() == 1);
        Map<String, String> sent = server.requisitions.get(0);
        assertEquals("grd", sent.get("oprc"));
        assertEquals("S1", sent.get("supvid"));
        assertEquals("101", sent.get("siteid"));
        assertEquals("G2", sent.get("guardid"));
        assertEquals("Bala Murugan", sent.get("guardname"));
        assertEquals("2", sent.get("itemid"));
        assertEquals("Shoes", sent.get("itemname"));
        assertEquals("2", sent.get("quantity"));
        assertEquals("9", sent.get("size"));

        // Reopening the list with the returned intent must show the requested quantity and size on
        // row 1, while row 0, never requested, leaves its paid field empty.
        ListView list = rows(open(ItemListRqs.class, back), R.id.id_item_rqs, 4);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Qty: 2", text(row.findViewById(R.id.paid)));
        assertEquals("Size: 9", text(row.findViewById(R.id.szz)));
        assertEquals("", text(list.getAdapter().getView(0, null, list).findViewById(R.id.paid)));
    }

    @Test
    public void siteItemsWithASubItemOpenReqsItemStsAndOthersReqsItem() throws Exception {
        click(action(), R.id.frsite);
        Intent intent = nextStarted(ItemListRqs.class);
        assertEquals("sts", intent.getStringExtra("oprc"));
        // Row 0 is expected to be Utensils, which opens ReqsItemSts labelled with the item name
        // and a colon, with the sub-item name left for the user to type.
        tap(rows(open(ItemListRqs.class, intent), R.id.id_item_rqs, 4), 0);

        ReqsItemSts sts = open(ReqsItemSts.class, nextStarted(ReqsItemSts.class));
        assertEquals("Utensils: ", text(sts.findViewById(R.id.itmd)));
        ((EditText) sts.findViewById(R.id.sgrd)).setText("Plates");
        ((EditText) sts.findViewById(R.id.itmqntt)).setText("10");
        ((EditText) sts.findViewById(R.id.itmsz)).setText("L");
        click(sts, R.id.requestquery);
        waitFor(sts::isFinishing);
        // Submitting returns to ItemListRqs still with oprc "sts".
        assertEquals("sts", nextStarted(ItemListRqs.class).getStringExtra("oprc"));
        waitFor(() -> server.requisitions.size() == 1);
        Map<String, String> sent = server.requisitions.get(0);
        assertEquals("sts", sent.get("oprc"));
        assertEquals("Norrolin Tower", sent.get("sitename"));
        // The typed sub-item name Plates is sent as itemname, while itemid stays 11, the id of the
        // Utensils row.
        assertEquals("11", sent.get("itemid"));
        assertEquals("Plates", sent.get("itemname"));
        assertEquals("10", sent.get("quantity"));
        assertEquals("L", sent.get("size"));

        // Reopens the site list from the first intent and taps row 2, Chair, which must start
        // ReqsItem rather than ReqsItemSts.
        tap(rows(open(ItemListRqs.class, intent), R.id.id_item_rqs, 4), 2);
        assertEquals("Chair", nextStarted(ReqsItem.class).getStringExtra("itemname"));
    }
}
