/*
 * Runs GoogleApiManager inside a Robolectric activity and records each callback it makes as a
 * string in events, so every test can assert both the order and the kind of callback. The tests
 * cover four cases: a granted permission that yields a location, an explained permission request
 * that is denied, a location-off prompt whose refusal is remembered, and repeated connection
 * failures that are reported only after five retries.
 */
package com.quabevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleApiManagerTest {
    /**
     * Shared by every manager built in one test, so a second connect appends to the first one's
     * record.
     */
    private final List<String> events = new ArrayList<>();
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Builds a manager whose callbacks log to events, starts it, then idles the main looper so
     * posted connection work runs before the test checks anything.
     */
    private GoogleApiManager connect() {
        GoogleApiManager manager = new GoogleApiManager(activity) {
            @Override
            public void onUserLocated(LatLng latLng) {
                events.add("located " + latLng.latitude + "," + latLng.longitude);
            }

            @Override
            public void onConnectionEstablished() {
                events.add("connected");
            }

            @Override
            public void onLocationDenied() {
                events.add("denied");
            }
        };
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void readsTheLastLocationOnceConnectedWithPermission() {
        // After this the manager is expected to read a last location equal to StandIns.LAT and
        // StandIns.LNG.
        StandIns.locatePhone();
        GoogleApiManager manager = connect();
        // The location is reported before the connection callback.
        assertEquals("[located " + StandIns.LAT + "," + StandIns.LNG + ", connected]", events.toString());
        assertEquals(StandIns.LAT, manager.getUserLocation().latitude, 0);
    }

    @Test
    public void asksForThePermissionWithAnExplanationWhenWantedAndHearsADenial() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        GoogleApiManager manager = connect();
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Want directions?", shadowOf(explanation).getTitle());
        // No permission request has been made yet; the dialog alone is up.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A result with a different request code is ignored, since only one denied appears after
        // both calls.
        manager.onRequestPermissionsResult(requestCode + 1, new int[]{PackageManager.PERMISSION_DENIED});
        // Empty grant results, as when the request is cancelled, count as a denial.
        manager.onRequestPermissionsResult(requestCode, new int[0]);
        assertEquals("[connected, denied]", events.toString());
        assertNull(manager.getUserLocation());
    }

    @Test
    public void asksToTurnLocationOnAndRemembersNoThanks() {
        StandIns.locatePhone();
        // Location turned off makes the manager ask the user to turn it on.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        connect();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Declining reports a denial after the connection.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connected, denied]", events.toString());

        ShadowAlertDialog.reset();
        // A second manager does not ask again, so the refusal outlives the first instance; it
        // reports denied before connected this time.
        connect();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[connected, denied, denied, connected]", events.toString());
    }

    @Test
    public void retriesAFailedConnectionFiveTimesThenReportsIt() {
        GoogleApiManager manager = connect();
        for (int i = 0; i < 5; i++) {
            // Five failures in a row are retried without any report.
            manager.onConnectionFailed(new ConnectionResult(7, "network error"));
        }
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashStandIn").isEmpty());
        // The sixth failure is logged under the crash-report tag with the result's message.
        manager.onConnectionFailed(new ConnectionResult(7, "network error"));
        assertEquals("GoogleApiClient connection fail: network error",
                ShadowLog.getLogsForTag("FirebaseCrashStandIn").get(0).msg);
    }
}
