package com.quabevik.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.quabevik.app.custombackend.VancityDrinksWebClient;
import com.quabevik.app.custombackend.models.AccessToken;
import com.quabevik.app.models.Venue;
import com.quabevik.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: starts the stand-in servers once for the JVM and points the app at them, gives the
 * phone a location, and idles the main looper until a condition holds.
 */
public final class StandIns {
    public static final double LAT = 49.2827;
    public static final double LNG = -123.1207;
    private static StandInServer server;

    private StandIns() {
    }

    public static synchronized StandInServer start() throws IOException {
        if (server == null) {
            server = StandInServer.start(0, AccessToken.WEAK_ACCESS_TOKEN.getAccessToken(), new File("stubs/data"));
            System.setProperty("backend.url", server.getBaseUrl());
            System.setProperty("maps.api.url", server.getMapsApiUrl());
        }
        return server;
    }

    /**
     * Points the app's backend client at another URL, or back at the stand-in for null.
     */
    public static void pointBackendAt(String url) throws Exception {
        System.setProperty("backend.url", url == null ? start().getBaseUrl() : url);
        Field instance = VancityDrinksWebClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Starts a server on this machine that answers every call with the code and no body, counting
     * the calls.
     */
    public static HttpServer failingServer(final int code, final AtomicInteger calls) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            calls.incrementAndGet();
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Every venue, as the app's venue cache holds them once fetched.
     */
    public static List<Venue> venues() throws Exception {
        start();
        final List<List<Venue>> received = new ArrayList<>();
        ShittyAllVenuesSingleton.getInstance().registerVenuesReceivedCallback(new ShittyAllVenuesSingleton.VenueCallbackListener() {
            @Override
            public void onVenuesReceived(List<Venue> allVenues) {
                received.add(allVenues);
            }
        });
        waitFor(() -> !received.isEmpty(), 10000);
        return received.get(0);
    }

    public static Venue venue(String name) throws Exception {
        for (Venue venue : venues()) {
            if (venue.getName().equals(name)) {
                return venue;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Grants the location permission and sets the phone's GPS fix in downtown Vancouver.
     */
    public static void locatePhone() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * Idles the main looper, letting background work run, until the condition holds; false after
     * the time-out.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
