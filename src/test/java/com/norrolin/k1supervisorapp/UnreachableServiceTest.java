package com.norrolin.k1supervisorapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// the web service can't be reached: each screen's request shows the toast "eror1" instead of crashing
public class UnreachableServiceTest extends K1TestBase {

    private static void toasted(int count) throws Exception {
        waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals("eror1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensShowEror1WhenTheServiceIsDown() throws Exception {
        server.stop();
        ListGuards guards = open(ListGuards.class, site());
        guards.settsrt("G3");
        toasted(1);
        open(ListSiteTrf.class, site());
        toasted(2);
        open(SalarySummary.class, site());
        toasted(3);
        open(ItemListRqs.class, site().putExtra("oprc", "sts"));
        toasted(4);
    }
}
