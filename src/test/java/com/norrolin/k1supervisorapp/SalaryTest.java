/*
 * Checks that Home's salary button opens SalarySummary with the supervisor and site in its intent,
 * that each row shows a guard's name, amount paid and month, and that typing in the search view
 * narrows the list.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;

// job 9: the site's salary summary, searchable by name
public class SalaryTest extends K1TestBase {

    @Test
    public void salarySummaryOfTheSiteIsSearchable() throws Exception {
        Home home = open(Home.class, site());
        click(home, R.id.btnSalary);
        Intent intent = nextStarted(SalarySummary.class);
        assertSite(intent, "S1", "101", "Norrolin Tower");
        SalarySummary salary = open(SalarySummary.class, intent);
        ListView list = rows(salary, R.id.listSalDet, 4);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Name: Bala Murugan", ((TextView) row.findViewById(R.id.guardName)).getText().toString());
        assertEquals("Amount Paid: 14500", ((TextView) row.findViewById(R.id.amtPaid)).getText().toString());
        assertEquals("Month: 2026-10", ((TextView) row.findViewById(R.id.mnth)).getText().toString());

        ((SearchView) salary.findViewById(R.id.srchList)).setQuery("arjun", false);
        // setQuery is called without submitting, so this only passes if the list filters as the
        // text changes; "arjun" must leave two rows, the second for 2026-11.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Month: 2026-11", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.mnth)).getText().toString());
    }
}
