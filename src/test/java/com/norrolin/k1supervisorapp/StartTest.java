/*
 * Covers the app's entry. The package's launch intent must resolve to Login, and logging in as S1
 * must finish Login and start List_Sites listing that supervisor's two sites. A second test
 * searches the site list and taps the single match. It then checks that Home starts for that site,
 * that the site is reported online for the supervisor, and that Home shows the site's name.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;

// jobs 1 and 2: the launcher, the supervisor's sites, picking one
public class StartTest extends K1TestBase {

    @Test
    public void launcherShowsTheSupervisorsSites() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        Login login = open(Login.class, launch);
        ((EditText) login.findViewById(R.id.spvid)).setText("S1");
        click(login, R.id.btnlogin);
        assertTrue(login.isFinishing());

        List_Sites sites = open(List_Sites.class, nextStarted(List_Sites.class));
        ListView list = rows(sites, R.id.id_site_list, 2);
        assertEquals("Norrolin Tower", list.getAdapter().getItem(0));
        assertEquals("Harbour Mall", list.getAdapter().getItem(1));
    }

    @Test
    public void searchedSiteOpensHome() throws Exception {
        // Opens List_Sites directly with only the spvid extra, skipping Login.
        List_Sites sites = open(List_Sites.class, new Intent().putExtra("spvid", "S1"));
        final ListView list = rows(sites, R.id.id_site_list, 2);
        ((SearchView) sites.findViewById(R.id.srchList)).setQuery("harb", false);
        // Filtering may apply after setQuery returns, so the test waits until one row remains
        // before tapping it.
        waitFor(() -> list.getAdapter().getCount() == 1);
        tap(list, 0);

        Intent home = nextStarted(Home.class);
        assertSite(home, "S1", "102", "Harbour Mall");
        // The online report reaches the web service asynchronously; the wait ends once supervisor
        // S1 maps to site 102.
        waitFor(() -> "102".equals(server.online.get("S1")));
        assertEquals("Site: Harbour Mall", ((TextView) open(Home.class, home).findViewById(R.id.stnm)).getText().toString());
    }
}
