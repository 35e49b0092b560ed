/*
 * Shows one venue passed in the intent: a profile fragment with its photo and today's hours on
 * top, and a seven-page deal pager below that opens on today. onCreate must find the pager before
 * setVenue runs, because setVenue fills it. Setting the photo and hours needs both the Google API
 * client and the profile fragment's views. That work is either posted at once or held until the
 * client connects. The hours come from an asynchronous place-details call, which fills the
 * profile's hours label on success and on failure.
 */
package com.quabevik.app.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.quabevik.app.Callback;
import com.quabevik.app.R;
import com.quabevik.app.generalui.DealPagerAdapter;
import com.quabevik.app.generalui.VenueProfileImageFragment;
import com.quabevik.app.models.Deal;
import com.quabevik.app.models.Venue;
import com.quabevik.app.multicache.MultiCache;
import com.quabevik.app.time.TimeFrame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The venue page: photo, name, hours and address on top, and under it the venue's deals in a
 * pager with a page a day, opening on today.
 */
public class VenueDetailPagerActivity extends VancityDrinksActivity {
    private static final String TAG = "My_VenueDetailPager";
    private static final String ACTIVITY_NAME = "Venue Detail Activity";
    /**
     * Key for the Venue parcel, used both for the intent extra and for the profile fragment's
     * arguments.
     */
    public static final String VENUE_PARCEL_KEY = "venueshitbruh";

    private ViewPager dealPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venue_detail_pager);
        // The intent must carry the venue under this key; without it venue is null and the next
        // line throws.
        Venue venue = getIntent().getParcelableExtra(VENUE_PARCEL_KEY);
        setUpToolbar(venue.getName(), true, R.id.actioneditvenue, R.id.actionadddeal);
        setActivityName(ACTIVITY_NAME);
        // Must be set before setVenue, which gives the pager its adapter and posts work to it.
        dealPager = (ViewPager) findViewById(R.id.deal_pager);
        setVenue(venue);
    }

    /**
     * Shows the venue, replacing the one shown before.
     */
    public void setVenue(final Venue venue) {
        // Set again here so that a later call with another venue also updates the title.
        getSupportActionBar().setTitle(venue.getName());

        final VenueProfileImageFragment profile = new VenueProfileImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(VENUE_PARCEL_KEY, venue);
        profile.setArguments(args);
        // replace, not add, so a second call swaps out the previous profile instead of stacking a
        // second one in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.venue_profile_container, profile).commit();

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday), so page i holds the deals of day i + 1.
        String[] dayNames = new DateFormatSymbols().getWeekdays();
        // getWeekdays returns eight entries with index 0 empty, so titles[0..6] run Sunday to
        // Saturday; for example MONDAY is 2 and gives titles[1] = dayNames[2].
        CharSequence[] titles = new CharSequence[7];
        List<List<Deal>> dealsByDay = new ArrayList<>();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            titles[day - 1] = dayNames[day];
            ArrayList<Deal> deals = new ArrayList<>();
            // Every deal is checked against each of the seven days, so a deal held on several days
            // shows on each of their pages.
            for (Deal deal : venue.getDeals()) {
                if (deal.isOnDayOf(day)) {
                    deals.add(deal);
                }
            }
            dealsByDay.add(deals);
        }
        dealPager.setAdapter(new DealPagerAdapter(getSupportFragmentManager(), titles, dealsByDay, Deal.VENUE_PAGE));
        // Today's DAY_OF_WEEK minus 1 is its page; a Wednesday (4) opens page 3.
        dealPager.setCurrentItem(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);

        // The photo needs a connected client, and the profile's views exist once the transaction
        // has run, which is so by the time the client connects.
        final Runnable showPhotoAndHours = new Runnable() {
            @Override
            public void run() {
                // Skips the photo and hours when the fragment has no view, so the image view and
                // hours label are never looked up on a missing layout.
                if (profile.getView() == null) {
                    return;
                }
                venue.setImageView(profile.getBarProfileImg(), getGoogleApiClient(),
                        MultiCache.getInstance(VenueDetailPagerActivity.this), VenueDetailPagerActivity.this, false);
                showTodaysHours(venue, profile);
            }
        };
        if (getGoogleApiClient().isConnected()) {
            // Posted rather than run at once so it queues on the main thread behind the fragment
            // transaction committed above.
            dealPager.post(showPhotoAndHours);
        } else {
            addOnConnectionEstablishedListener(new Listener() {
                @Override
                public void onCallback() {
                    showPhotoAndHours.run();
                }
            });
        }
    }

    /**
     * Today's opening hours from the place details; Google counts days from 0 for Sunday.
     */
    private void showTodaysHours(Venue venue, final VenueProfileImageFragment profile) {
        venue.getPlaceDetails(this, new Callback() {
            @Override
            public void success(JSONObject response) {
                TimeFrame hours = TimeFrame.UNKNOWN;
                // Calendar counts Sunday as 1 and Google counts it as 0, so Saturday (7) becomes
                // 6.
                int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                try {
                    JSONArray periods = response.getJSONObject("result").getJSONObject("opening_hours").getJSONArray("periods");
                    for (int i = 0; i < periods.length(); i++) {
                        JSONObject period = periods.getJSONObject(i);
                        // Matched on the opening day only, and a later matching period overwrites
                        // an earlier one, so with two periods today the last one in the array is
                        // shown.
                        if (period.getJSONObject("open").getInt("day") == today) {
                            hours = TimeFrame.buildTimeFrameFromGooglePlaces(period);
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the response has no result, opening_hours or periods; hours
                    // then keeps whatever was set before the throw, UNKNOWN if nothing was.
                    Log.d(TAG, "No opening hours: " + e.getMessage());
                }
                profile.setHoursText(hours.getTimeFrameString());
            }

            @Override
            public void failure(String failureMessage) {
                Log.d(TAG, "Place details failed: " + failureMessage);
                // Both branches fill the label, so it never keeps an empty hours text after the
                // call ends.
                profile.setHoursText(TimeFrame.UNKNOWN.getTimeFrameString());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the request code and grant results are handed on; the permission names are dropped.
        apiManager.onRequestPermissionsResult(requestCode, grantResults);
    }
}
