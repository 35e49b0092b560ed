/*
 * Tests the venue list adapter and the titled pager adapter with their views placed in a real
 * activity, so they are laid out and have a fragment manager. A tap on a venue row either expands
 * it to today's deals, closing any other open row and recording the selected index, or goes to a
 * supplied click listener without selecting anything. The pager adapter keeps titles and fragments
 * paired and refuses arrays of differing lengths.
 */
package com.quabevik.app.generalui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevik.app.R;
import com.quabevik.app.StandIns;
import com.quabevik.app.activities.VancityDrinksActivity;
import com.quabevik.app.models.Deal;
import com.quabevik.app.models.Venue;
import com.quabevik.app.time.TimeFrame;
import com.quabevik.app.util.BitmapManipulation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * The view is added inside toolbar_wrapper with MATCH_PARENT size, so it gets real bounds and
     * its rows are bound.
     */
    private static VancityDrinksActivity host(View view) throws Exception {
        StandIns.locatePhone();
        VancityDrinksActivity activity = Robolectric.buildActivity(VancityDrinksActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.toolbar_wrapper)).addView(view,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return activity;
    }

    /**
     * Each detail row becomes "title|info", so heading rows with no info end in a bare "|".
     */
    private static List<String> rows(LinearLayout details) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < details.getChildCount(); i++) {
            View row = details.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.detail_titles)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.detail_infos)).getText());
        }
        return rows;
    }

    @Test
    public void venueRowsExpandToTodaysDeals() throws Exception {
        Venue withDeals = StandIns.venue("Steam Clock Tavern");
        Venue withoutDeals = StandIns.venue("Roundhouse Social");
        RecyclerView recycler = new RecyclerView(org.robolectric.RuntimeEnvironment.getApplication());
        VancityDrinksActivity activity = host(recycler);
        // The adapter is given the recycler, and the 200 ms wait lets the first layout pass bind
        // the row holders read next.
        final VenueRecyclerAdapter adapter = new VenueRecyclerAdapter(Arrays.asList(withDeals, withoutDeals), activity, null, recycler);
        StandIns.waitFor(() -> false, 200);
        final VenueRecyclerAdapter.VenueViewHolder first = (VenueRecyclerAdapter.VenueViewHolder) recycler.findViewHolderForAdapterPosition(0);
        assertEquals("Steam Clock Tavern", first.venueName.getText().toString());
        assertEquals(View.GONE, first.details.getVisibility());

        first.itemView.performClick();
        assertTrue(StandIns.waitFor(() -> first.details.getVisibility() == View.VISIBLE, 2000));
        // Builds the expected rows from today's deals: a heading row each time the time frame
        // changes from the previous deal, then one row per deal with its price. For example, two
        // deals sharing 3–6 PM give one heading row and two deal rows.
        List<String> expected = new ArrayList<>();
        TimeFrame heading = null;
        for (Deal deal : withDeals.getDeals()) {
            if (deal.isOnDayOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))) {
                if (!deal.getTimeFrame().equals(heading)) {
                    heading = deal.getTimeFrame();
                    expected.add(heading.getTimeFrameString() + "|");
                }
                expected.add(deal.getText() + "|" + deal.getPriceString());
            }
        }
        assertEquals(expected, rows(first.details));
        // The row opens to its own height: one line and a row each, as many pixels as milliseconds.
        assertEquals(BitmapManipulation.dpToPx(28) * (1 + expected.size()), first.animation.getDuration());

        final VenueRecyclerAdapter.VenueViewHolder second = (VenueRecyclerAdapter.VenueViewHolder) recycler.findViewHolderForAdapterPosition(1);
        second.itemView.performClick();
        // Opening the second row closes the first, so only one row is ever expanded.
        assertTrue(StandIns.waitFor(() -> second.details.getVisibility() == View.VISIBLE
                && first.details.getVisibility() == View.GONE, 2000));
        assertEquals(1, rows(second.details).size());
        // A venue with no deals today gets a single row naming the venue.
        assertTrue(rows(second.details).get(0).startsWith("Roundhouse Social has no deals today|"));
        assertEquals(1, adapter.getSelectedIndex());
    }

    @Test
    public void aVenueClickListenerGetsTheTapsInstead() throws Exception {
        RecyclerView recycler = new RecyclerView(org.robolectric.RuntimeEnvironment.getApplication());
        VancityDrinksActivity activity = host(recycler);
        final List<Integer> clicked = new ArrayList<>();
        VenueRecyclerAdapter adapter = new VenueRecyclerAdapter(StandIns.venues(), activity,
                new VenueRecyclerAdapter.OnVenueClickListener() {
                    @Override
                    public void onVenueClick(int position) {
                        clicked.add(position);
                    }
                }, recycler);
        StandIns.waitFor(() -> false, 200);
        // With a listener set, the tap goes only to the listener with the adapter position, and no
        // row becomes selected, so the index stays −1.
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList(2), clicked);
        assertEquals(-1, adapter.getSelectedIndex());
    }

    @Test
    public void theUniversalPagerShowsItsTitledFragments() throws Exception {
        ViewPager pager = new ViewPager(org.robolectric.RuntimeEnvironment.getApplication());
        // A FragmentPagerAdapter-style pager needs a view id to host fragments.
        pager.setId(View.generateViewId());
        VancityDrinksActivity activity = host(pager);
        Fragment[] fragments = {new Fragment(), new Fragment()};
        UniversalPagerAdapter adapter = new UniversalPagerAdapter(activity.getSupportFragmentManager(),
                new CharSequence[]{"Deals", "Map"}, fragments);
        pager.setAdapter(adapter);
        // Selecting page 1 makes the pager add that page's fragment to the activity.
        pager.setCurrentItem(1);
        StandIns.waitFor(() -> false, 100);
        assertEquals(2, adapter.getCount());
        assertEquals("Map", adapter.getPageTitle(1));
        assertTrue(fragments[1].isAdded());
        assertSame(fragments[0], adapter.getItem(0));
        try {
            // A single title for two fragments is refused with IllegalArgumentException, and the
            // old titles stay in place.
            adapter.setTitlesAndFragments(new CharSequence[]{"Deals"}, fragments);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Map", adapter.getPageTitle(1));
        }
    }
}
