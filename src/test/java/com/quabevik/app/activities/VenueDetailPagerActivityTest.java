/*
 * Opens the venue page for a single venue and checks what it shows once loading ends: the title,
 * name, hours, address, photo, and a seven-page deal pager that opens on today. A second test
 * checks the hours text when place details can't be had. open and shownText are package-level
 * helpers that SearchTest reuses.
 */
package com.quabevik.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.quabevik.app.R;
import com.quabevik.app.StandIns;
import com.quabevik.app.models.Deal;
import com.quabevik.app.models.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class VenueDetailPagerActivityTest {

    /**
     * The venue travels in the "venueshitbruh" extra, which the page reads when setup() runs the
     * lifecycle.
     */
    static VenueDetailPagerActivity open(Venue venue) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenueDetailPagerActivity.class);
        intent.putExtra("venueshitbruh", venue);
        return Robolectric.buildActivity(VenueDetailPagerActivity.class, intent).setup().get();
    }

    /**
     * Name and hours are shown in TextSwitchers, so the text is read from whichever child is
     * current.
     */
    static String shownText(View switcher) {
        return ((TextView) ((TextSwitcher) switcher).getCurrentView()).getText().toString();
    }

    @Test
    public void showsPhotoHoursAndTheDealsOfEachDayOpeningOnToday() throws Exception {
        // Open 4 pm to 2 am every day, with a photo, and deals on some days.
        Venue venue = StandIns.venue("The Copper Kettle");
        final VenueDetailPagerActivity activity = open(venue);
        final View hours = activity.findViewById(R.id.hoursView);
        final ImageView photo = activity.findViewById(R.id.bar_profile_img);
        // The hours and the photo arrive after the page opens, so the asserts wait for both.
        assertTrue(StandIns.waitFor(() -> !shownText(hours).isEmpty() && photo.getDrawable() instanceof BitmapDrawable, 10000));

        assertEquals("The Copper Kettle", activity.getSupportActionBar().getTitle());
        assertEquals("The Copper Kettle", shownText(activity.findViewById(R.id.location_name)));
        assertEquals("4:00PM - 2:00AM", shownText(hours));
        assertEquals("137 Water St", ((TextView) activity.findViewById(R.id.address)).getText().toString());

        ViewPager pager = activity.findViewById(R.id.deal_pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("Sunday", pager.getAdapter().getPageTitle(0));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 and page 0 is Sunday, so today's page is DAY_OF_WEEK − 1.
        // For example, Wednesday (4) opens page 3.
        assertEquals(today - 1, pager.getCurrentItem());
        // The expected row count is worked out from the venue's own deals, so the test holds on
        // any weekday.
        int dealsToday = 0;
        for (Deal deal : venue.getDeals()) {
            dealsToday += deal.isOnDayOf(today) ? 1 : 0;
        }
        View page = findPage(pager, pager.getCurrentItem());
        ListView list = page.findViewById(android.R.id.list);
        assertEquals(dealsToday, list.getAdapter().getCount());
        // The empty-state view is shown only when today has no deals.
        assertEquals(dealsToday == 0 ? View.VISIBLE : View.GONE, page.findViewById(R.id.empty_state).getVisibility());
    }

    private static View findPage(ViewPager pager, int position) {
        // For a position already set up, instantiateItem returns that position's fragment, and its
        // view holds the deal list.
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, position);
        return fragment.getView();
    }

    @Test
    public void hoursAreUnknownWithoutPlaceDetails() throws Exception {
        // Google doesn't know the first one's place id; the second has none.
        for (String name : new String[]{"The Velvet Room", "Dockside Brewing Hall"}) {
            final VenueDetailPagerActivity activity = open(StandIns.venue(name));
            final View hours = activity.findViewById(R.id.hoursView);
            // The wait ends as soon as any hours text is shown; both venues must then read "Hours
            // unknown".
            assertTrue(StandIns.waitFor(() -> !shownText(hours).isEmpty(), 10000));
            assertEquals("Hours unknown", shownText(hours));
        }
    }
}
