/*
 * Checks the list adapters on their own under Robolectric: GrAdapter's paid column and the filter
 * methods of StrAdapter, ItmAdapter and GrSalDetAdapter. Values are read both through each
 * adapter's getters and through the row views it inflates.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// job 14, GrAdapter's paid mark; the search filters the lists rest on
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Parent for getView, so rows inflate against a real ListView.
     */
    private final ListView parent = new ListView(RuntimeEnvironment.getApplication());

    /**
     * Inflates a fresh row with no view to recycle and returns the text of the TextView with that
     * id.
     */
    private String row(android.widget.ArrayAdapter<?> adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, parent).findViewById(id)).getText().toString();
    }

    @Test
    public void paidMarkShowsWherePaidIsOne() {
        GrAdapter adapter = new GrAdapter(RuntimeEnvironment.getApplication(), new ArrayList<ItemGr>(Arrays.asList(
                new ItemGr("Arjun Singh", "1", "G1"), new ItemGr("Bala Murugan", "0", "G2"))));
        assertEquals("Arjun Singh", row(adapter, 0, R.id.title));
        assertEquals("Paid", row(adapter, 0, R.id.paid));
        // A paid value of "0" gives an empty mark.
        assertEquals("", row(adapter, 1, R.id.paid));
    }

    @Test
    public void filtersKeepTitlesContainingTheTextIgnoringCaseAndRestoreAllOnEmpty() {
        StrAdapter guards = new StrAdapter(RuntimeEnvironment.getApplication(), new ArrayList<Item>(Arrays.asList(
                new Item("Arjun Singh", "-", "G1"), new Item("Bala Murugan", "09:00", "G2"), new Item("Chandra Das", "-", "G3"))));
        // Upper-case "AN" matches two of the three titles, so the filter is a case-insensitive
        // substring match.
        guards.filter("AN");
        assertEquals(2, guards.getCount());
        // Getters index the filtered list, so index 1 is now the third item.
        assertEquals("Chandra Das", guards.getTitle(1));
        assertEquals("G3", guards.getId(1));
        assertEquals("-", guards.getTme(1));
        guards.filter("zzz");
        assertEquals(0, guards.getCount());
        // An empty query brings back every item in its first order, so row 1 is the second item
        // again and shows its time.
        guards.filter("");
        assertEquals(3, guards.getCount());
        assertEquals("09:00", row(guards, 1, R.id.paid));

        // Built with the four-argument ItemGr; "cha" matches on the item name.
        ItmAdapter items = new ItmAdapter(RuntimeEnvironment.getApplication(), new ArrayList<ItemGr>(Arrays.asList(
                new ItemGr("Utensils", "", "", "11"), new ItemGr("Chair", "Qty: 2", "Size: L", "13"))));
        items.filter("cha");
        assertEquals(1, items.getCount());
        assertEquals("Chair", items.getItemIdNms(0));
        assertEquals("13", items.getItemIdSts(0));
        items.filter("");
        assertEquals(2, items.getCount());

        GrSalDetAdapter salaries = new GrSalDetAdapter(RuntimeEnvironment.getApplication(), new ArrayList<GrSal>(Arrays.asList(
                new GrSal("Arjun Singh", "15000", "2026-10"), new GrSal("Bala Murugan", "14500", "2026-10"))));
        salaries.filter("MURU");
        assertEquals(1, salaries.getCount());
        // Salary rows put "Name: " before the guard's name.
        assertEquals("Name: Bala Murugan", row(salaries, 0, R.id.guardName));
        salaries.filter("");
        assertEquals(2, salaries.getCount());
    }
}
