/*
 * Checks Home and SvcUpdtLoc against the local K1WebService. Home shows the site, starts the
 * service with the site extras and gets GPS fixes recorded as the supervisor's position. On logout
 * it stops the service and clears the online mark. Further tests build the service from Home's
 * start intent, follow its location listener being added and removed, and cover denied location
 * permissions.
 */
package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

// jobs 3 and 4: Home, the location reported, logout; SvcUpdtLoc in the background
public class HomeTest extends K1TestBase {

    @Test
    public void homeShowsTheSiteReportsTheLocationAndLogsOut() throws Exception {
        // Marks the supervisor online first, so that logout's removal of the mark can be seen.
        send("operation=site_online&supvid=S1&siteid=101");
        Home home = open(Home.class, site());
        assertEquals("Site: Norrolin Tower", ((TextView) home.findViewById(R.id.stnm)).getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SvcUpdtLoc.class.getName(), service.getComponent().getClassName());
        assertSite(service, "S1", "101", "Norrolin Tower");

        fix(12.5, 77.25);
        // The server keys positions by supervisor id and keeps the query values as strings.
        waitFor(() -> server.positions.containsKey("S1"));
        Map<String, String> position = server.positions.get("S1");
        assertEquals("101", position.get("siteid"));
        assertEquals("Norrolin Tower", position.get("sitename"));
        assertEquals("12.5", position.get("lat"));
        assertEquals("77.25", position.get("lon"));

        // logout ends the process once its reply is back: the main looper is not idled after it
        home.findViewById(R.id.btnLogout).performClick();
        assertEquals(SvcUpdtLoc.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Polls for up to 10 seconds, since the mark is cleared by the logout request and not by
        // this thread.
        long end = System.currentTimeMillis() + 10000;
        while (server.online.containsKey("S1") && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(!server.online.containsKey("S1"));
    }

    @Test
    public void serviceStartedByHomeReportsFixesUntilStopped() throws Exception {
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, site()).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // Home is torn down first. With no listener left, the next fix can only reach the server
        // through the service built below.
        home.pause().stop().destroy();
        assertTrue(locations().getLocationUpdateListeners().isEmpty());

        // Built from the intent Home sent, so the service reads the same site extras.
        ServiceController<SvcUpdtLoc> service = Robolectric.buildService(SvcUpdtLoc.class, started).create().startCommand(0, 1);
        fix(13.0, 80.5);
        waitFor(() -> server.positions.containsKey("S1"));
        assertEquals("80.5", server.positions.get("S1").get("lon"));
        assertEquals("101", server.positions.get("S1").get("siteid"));
        // restarted by the system, the service gets its extras again
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(started, 0, 2));

        service.destroy();
        // Destroying the service removes its listener.
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void homesButtonsWorkWithoutALocationPermission() {
        // With both location permissions denied, the salary button must still open SalarySummary
        // with the site.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(open(Home.class, site()), R.id.btnSalary);
        assertSite(nextStarted(SalarySummary.class), "S1", "101", "Norrolin Tower");
    }

    @Test
    public void serviceRequestsNoUpdatesWithoutALocationPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Without either permission onStartCommand skips registration entirely.
        Robolectric.buildService(SvcUpdtLoc.class, site()).create().startCommand(0, 1);
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
    }
}
