/*
 * Opens the mood detail screen from the intent for a tapped mood and checks its list and map. Map
 * calls are counted from the log lines recorded under GoogleMap.TAG, so the marker, polyline and
 * info-window checks read the log rather than a map object.
 */
package com.quabevik.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.quabevik.app.R;
import com.quabevik.app.StandIns;
import com.quabevik.app.models.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MoodDetailActivityTest {

    /**
     * Counts the log entries under that tag whose message begins with the given prefix. The
     * near-me tests use it too.
     */
    static int mapLogs(String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GoogleMap.TAG)) {
            count += item.msg.startsWith(start) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void showsTheMoodsVenuesByDistanceThenSelectsAndOpensATappedOne() throws Exception {
        StandIns.locatePhone();
        final MoodDetailActivity activity = Robolectric.buildActivity(MoodDetailActivity.class, Screens.tapMood(1)).setup().get();
        final ListView list = activity.findViewById(R.id.mood_venue_list);
        // The list can get its adapter before distances are known, so the wait also requires the
        // first venue's distance to be set.
        assertTrue(StandIns.waitFor(() -> list.getAdapter() != null
                && ((Venue) list.getAdapter().getItem(0)).getDistanceInMeters() != Venue.UNSET_DISTANCE, 10000));

        assertEquals("Happy Hour", activity.getSupportActionBar().getTitle());
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(10, mapLogs("addMarker"));
        // Each neighbouring pair is compared, so the list must be sorted by distance, nearest
        // first.
        for (int i = 1; i < 10; i++) {
            assertTrue(((Venue) list.getAdapter().getItem(i - 1)).getDistanceInMeters()
                    <= ((Venue) list.getAdapter().getItem(i)).getDistanceInMeters());
        }

        // The first tap on a row only selects it: a two-point line and an info window appear, and
        // no screen is started.
        list.performItemClick(null, 2, 2);
        assertEquals(2, activity.adapter.getSelectedIndex());
        assertTrue(StandIns.waitFor(() -> mapLogs("addPolyline 2 points") == 1, 10000));
        assertEquals(1, mapLogs("showInfoWindow"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Tapping the already selected row opens the venue pages, with that venue passed as an
        // extra.
        list.performItemClick(null, 2, 2);
        Intent venuePage = shadowOf(activity).getNextStartedActivity();
        assertEquals(VenueDetailPagerActivity.class.getName(), venuePage.getComponent().getClassName());
        assertEquals(((Venue) list.getAdapter().getItem(2)).getName(),
                ((Venue) venuePage.getParcelableExtra("venueshitbruh")).getName());
    }

    @Test
    public void aMoodWithoutVenuesSaysSo() throws Exception {
        MoodDetailActivity activity = Robolectric.buildActivity(MoodDetailActivity.class, Screens.tapMood(7)).setup().get();
        // Waits a fixed 300 ms, since an empty mood gives no list to wait for.
        StandIns.waitFor(() -> false, 300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_venues_found).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
