/*
 * Drives the toolbar search on two screens and checks the suggestion list it fills. The mood
 * screen lists every venue by name, narrows them as a query is typed, and opens the venue page for
 * a tapped result. On a venue page, a tapped result replaces the shown venue in place. Both tests
 * need openSearch to expand the search view before a query is set, and results to read the
 * suggestions back as venue names.
 */
package com.quabevik.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabevik.app.R;
import com.quabevik.app.StandIns;
import com.quabevik.app.models.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Takes the shared base type, so it serves both the mood screen and the venue page. Clicking
     * the search button expands the view and shows the suggestion list; only the expanded view is
     * returned for setting queries.
     */
    private static SearchView openSearch(VancityDrinksActivity activity) throws Exception {
        // A condition that never holds makes waitFor run its full 100 ms, so queued work can
        // finish before the toolbar menu is read.
        StandIns.waitFor(() -> false, 100);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.actionsearch).getActionView();
        searchView.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        return searchView;
    }

    /**
     * Casts each adapter item to Venue, so the list must only ever hold venues.
     */
    private static List<String> results(ListView suggestions) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = suggestions.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Venue) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void listsEveryVenueByNameThenRanksATypedQueryAndOpensATappedResult() throws Exception {
        StandIns.venues();
        MoodSelectionActivity activity = Robolectric.buildActivity(MoodSelectionActivity.class).setup().get();
        SearchView searchView = openSearch(activity);
        final ListView suggestions = activity.findViewById(R.id.search_suggestions_listview);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // 30 rows means every venue is listed while the query is empty; they must also come in
        // name order, which is checked by comparing with a sorted copy.
        assertTrue(StandIns.waitFor(() -> suggestions.getAdapter().getCount() == 30, 10000));
        List<String> all = results(suggestions);
        List<String> sorted = new ArrayList<>(all);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, all);

        // Area keyword: the four Gastown venues; a name prefix ranks its venue alone on top.
        searchView.setQuery("gastown", false);
        assertTrue(StandIns.waitFor(() -> suggestions.getAdapter().getCount() == 4, 10000));
        searchView.setQuery("tequila", false);
        assertTrue(StandIns.waitFor(() -> suggestions.getAdapter().getCount() == 0, 10000));
        // The prefix "Steam" must leave exactly one row, not just put that venue first.
        searchView.setQuery("Steam", false);
        assertTrue(StandIns.waitFor(() -> results(suggestions).equals(java.util.Collections.singletonList("Steam Clock Tavern")), 10000));

        // Tapping row 0 starts the venue page with the tapped Venue in the "venueshitbruh" extra.
        suggestions.performItemClick(null, 0, 0);
        Intent venuePage = shadowOf(activity).getNextStartedActivity();
        assertEquals(VenueDetailPagerActivity.class.getName(), venuePage.getComponent().getClassName());
        assertEquals("Steam Clock Tavern", ((Venue) venuePage.getParcelableExtra("venueshitbruh")).getName());

        // With the suggestions open, back only hides them; the screen stays.
        activity.onBackPressed();
        assertEquals(View.GONE, suggestions.getVisibility());
        assertFalse(activity.isFinishing());

        // Back before the toolbar's menu is built leaves the screen.
        MoodSelectionActivity withoutMenu = Robolectric.buildActivity(MoodSelectionActivity.class).create().get();
        // create() without setup() leaves the toolbar menu unbuilt, so back has no search to close
        // and finishes the activity.
        withoutMenu.onBackPressed();
        assertTrue(withoutMenu.isFinishing());
    }

    @Test
    public void aResultTappedOnAVenuePageReplacesItsVenue() throws Exception {
        StandIns.locatePhone();
        VenueDetailPagerActivity activity = VenueDetailPagerActivityTest.open(StandIns.venue("The Copper Kettle"));
        SearchView searchView = openSearch(activity);
        final ListView suggestions = activity.findViewById(R.id.search_suggestions_listview);
        searchView.setQuery("Keefer Lantern Bar", false);
        // Typing a full name must still leave other matches, but with that venue ranked first.
        assertTrue(StandIns.waitFor(() -> results(suggestions).size() > 1
                && results(suggestions).get(0).equals("Keefer Lantern Bar"), 10000));

        suggestions.performItemClick(null, 0, 0);
        StandIns.waitFor(() -> false, 100);
        // No new activity is started: the tapped venue is shown in the open page, with the title
        // and the name switcher both changed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, suggestions.getVisibility());
        assertEquals("Keefer Lantern Bar", activity.getSupportActionBar().getTitle());
        assertEquals("Keefer Lantern Bar", VenueDetailPagerActivityTest.shownText(activity.findViewById(R.id.location_name)));
    }
}
