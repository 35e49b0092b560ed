/*
 * Tests the near-me screen, which lists the venues nearest the phone. Expected distances come from
 * the same Venue distance method over the fetched list, so the screen's twelfth row can be checked
 * against the twelfth-smallest distance. Other tests cover venues that arrive before the map and a
 * denied location permission.
 */
package com.quabevik.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.quabevik.app.R;
import com.quabevik.app.StandIns;
import com.quabevik.app.models.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearMeMoodActivityTest {

    @Test
    public void showsTheTwelveNearestThenPlusAndMinusByTwelve() throws Exception {
        List<Integer> distances = new ArrayList<>();
        for (Venue venue : StandIns.venues()) {
            distances.add(Venue.getMetersBetweenCoors(venue.getLatLng(), new LatLng(StandIns.LAT, StandIns.LNG)));
        }
        // After sorting, index 11 holds the twelfth-smallest distance.
        Collections.sort(distances);
        StandIns.locatePhone();
        NearMeMoodActivity activity = Robolectric.buildActivity(NearMeMoodActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.mood_venue_list);
        assertTrue(StandIns.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        View plus = activity.findViewById(R.id.plus_button);
        View minus = activity.findViewById(R.id.minus_button);

        assertEquals(12, list.getAdapter().getCount());
        assertEquals((int) distances.get(11), ((Venue) list.getAdapter().getItem(11)).getDistanceInMeters());
        // Exactly one circle is drawn on the map, counted from its log lines.
        assertEquals(1, MoodDetailActivityTest.mapLogs("addCircle"));
        assertEquals(View.VISIBLE, plus.getVisibility());
        // At the first page of twelve, minus is hidden.
        assertEquals(View.INVISIBLE, minus.getVisibility());

        // Each plus adds twelve rows, up to the 30 venues held: 12, then 24, then 30. At 30, plus
        // hides and further taps change nothing.
        plus.performClick();
        assertEquals(24, list.getAdapter().getCount());
        plus.performClick();
        assertEquals(30, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, plus.getVisibility());
        plus.performClick();
        assertEquals(30, list.getAdapter().getCount());

        // Minus takes twelve from the current count, so 30 gives 18, and plus shows again.
        minus.performClick();
        assertEquals(18, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, plus.getVisibility());
        assertEquals(View.VISIBLE, minus.getVisibility());
    }

    @Test
    public void venuesThatArriveBeforeTheMapAreShownOnceItIsReady() throws Exception {
        StandIns.venues();
        StandIns.locatePhone();
        // Only create runs, so the test can call onConnected itself before the later lifecycle
        // steps.
        NearMeMoodActivity activity = Robolectric.buildActivity(NearMeMoodActivity.class).create().get();
        // The location service connects before the map has loaded, so the cached venues come first.
        activity.apiManager.onConnected(null);
        final ListView list = activity.findViewById(R.id.mood_venue_list);
        assertTrue(StandIns.waitFor(() -> list.getAdapter() != null, 10000));
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(1, MoodDetailActivityTest.mapLogs("addCircle"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plus_button).getVisibility());
    }

    @Test
    public void aDeniedLocationSaysSo() throws Exception {
        StandIns.start();
        // The phone is not located here, so no permission is granted and the screen asks for it.
        // The test then answers with a denial, using the request code the screen sent.
        NearMeMoodActivity activity = Robolectric.buildActivity(NearMeMoodActivity.class).setup().get();
        StandIns.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null, 5000);
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        TextView message = activity.findViewById(R.id.no_venues_found);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.no_location_access), message.getText().toString());
    }
}
