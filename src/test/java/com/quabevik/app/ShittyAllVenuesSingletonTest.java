/*
 * Checks how the venue cache behaves when the backend fails and then recovers. A listener
 * registered while requests fail sees the first call and five retries, and the cache keeps the
 * listener. Registering again once the backend works starts a new fetch, which answers both
 * registrations with one shared list. A later registration is answered straight from the cache.
 */
package com.quabevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quabevik.app.models.Venue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ShittyAllVenuesSingletonTest {

    @After
    public void tearDown() throws Exception {
        // The backend URL is a JVM-wide system property, so it is pointed back at the local test
        // server for the tests that follow.
        StandIns.pointBackendAt(null);
    }

    @Test
    public void retriesFiveTimesQueuesListenersAndStartsANewRoundForALateOne() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        HttpServer down = StandIns.failingServer(500, calls);
        Field instance = ShittyAllVenuesSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new cache, so a list cached by an
        // earlier test cannot skip the failing requests.
        instance.set(null, null);
        final List<List<Venue>> heard = new ArrayList<>();
        ShittyAllVenuesSingleton.VenueCallbackListener listener = new ShittyAllVenuesSingleton.VenueCallbackListener() {
            @Override
            public void onVenuesReceived(List<Venue> allVenues) {
                heard.add(allVenues);
            }
        };
        try {
            StandIns.pointBackendAt("http://127.0.0.1:" + down.getAddress().getPort());
            ShittyAllVenuesSingleton cache = ShittyAllVenuesSingleton.getInstance();
            cache.registerVenuesReceivedCallback(listener);
            assertTrue(StandIns.waitFor(() -> calls.get() == 6, 10000));
            // Idles for 300 ms with a condition that never holds, giving a seventh request time to
            // appear before the exact count is checked.
            StandIns.waitFor(() -> false, 300);
            assertEquals(6, calls.get());

            StandIns.pointBackendAt(null);
            cache.registerVenuesReceivedCallback(listener);
            assertTrue(StandIns.waitFor(() -> heard.size() == 2, 10000));
            assertSame(heard.get(0), heard.get(1));
            assertEquals(30, heard.get(0).size());

            cache.registerVenuesReceivedCallback(listener);
            // There is no wait here: with the list cached, registering delivers it during the call
            // itself.
            assertEquals(3, heard.size());
            assertSame(cache, ShittyAllVenuesSingleton.getInstance());
        } finally {
            down.stop(0);
        }
    }
}
