/*
 * Shows one venue's header: its name, distance and address from a Venue, plus an image view and an
 * hours line that other code fills in through the accessors. onCreateView builds the views first.
 * onActivityCreated then reads the required venue argument and hands it to setVenue, so setVenue
 * works only once the views exist. When the venue has a description, a Timer swaps the name
 * switcher between name and description every six seconds, posting each change back to the UI
 * thread.
 */
package com.quabevik.app.generalui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quabevik.app.R;
import com.quabevik.app.activities.VenueDetailPagerActivity;
import com.quabevik.app.models.Venue;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a venue's image, name, distance, address and hours. The venue must arrive as the
 * VenueDetailPagerActivity.VENUE_PARCEL_KEY parcelable argument.
 */
public class VenueProfileImageFragment extends Fragment {
    private static final String TAG = "My_VenuePageFrag";

    /**
     * The timer's UI runnable reads this field at each tick, so it shows whatever venue setVenue
     * stored last.
     */
    private Venue venue;

    private ImageView barProfileImg;
    private TextView locationDistance;
    private TextView address;
    private TextSwitcher locationName;
    private TextSwitcher hoursView;
    /**
     * Drives the name and description alternation and is kept so the next setVenue call can cancel
     * it before starting another.
     */
    private Timer nameTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.venue_profile_image_container, container, false);
        barProfileImg = (ImageView) v.findViewById(R.id.bar_profile_img);
        locationDistance = (TextView) v.findViewById(R.id.location_distance);
        address = (TextView) v.findViewById(R.id.address);

        locationName = (TextSwitcher) v.findViewById(R.id.location_name);
        // The slide in from the left and out to the right play each time setText swaps the
        // switcher's two children.
        locationName.setInAnimation(getContext(), android.R.anim.slide_in_left);
        locationName.setOutAnimation(getContext(), android.R.anim.slide_out_right);
        // The factory must be set before any setText call, because the switcher calls it to create
        // its two TextViews: white 22sp text centred at the top.
        locationName.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getContext());
                myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                myText.setTextColor(Color.WHITE);
                return myText;
            }
        });

        hoursView = (TextSwitcher) v.findViewById(R.id.hoursView);
        hoursView.setInAnimation(getContext(), android.R.anim.slide_in_left);
        hoursView.setOutAnimation(getContext(), android.R.anim.slide_out_right);
        // Set up the same way as the name switcher, but with 18sp text.
        hoursView.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getContext());
                myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                myText.setTextColor(Color.WHITE);
                return myText;
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This local shadows the field; setVenue is what stores it.
        Venue venue = null;
        if(getArguments() != null)
            venue = getArguments().getParcelable(VenueDetailPagerActivity.VENUE_PARCEL_KEY);
        // A missing arguments bundle or a missing key fails fast here rather than leaving the
        // views blank.
        if(venue == null){
            throw new RuntimeException("VenueProfileImageFragment wasn't passed a venue as an arg");
        }
        this.setVenue(venue);
    }

    /**
     * Dereferences the views without checks, so it needs onCreateView to have run, and a null
     * venue throws.
     */
    public void setVenue(Venue  newVenue){
        venue = newVenue;
        locationName.setText(venue.getName());

        //alternates the location name and description with a timer, stopping an earlier call's.
        if (nameTimer != null) {
            nameTimer.cancel();
        }
        // A null or empty description means no timer is started, so the name stays fixed.
        if(venue.getDescription() != null && !venue.getDescription().equals("")) {
            // A one-element array lets the anonymous inner classes increment a counter whose
            // reference must be effectively final.
            final int[] counter = {0};
            nameTimer = new Timer();
            // The first swap comes after 6000 ms and then every 6000 ms. Timer runs tasks on its
            // own thread, which is why the view change goes through runOnUiThread.
            nameTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        // fragment is no longer attached, stop alternating
                        cancel();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Even ticks show the description and odd ticks restore the name: tick
                            // 0 shows the description, tick 1 the name, tick 2 the description
                            // again.
                            if (counter[0] % 2 == 0) {
                                locationName.setText(venue.getDescription());
                            } else {
                                locationName.setText(venue.getName());
                            }

                            counter[0]++;
                        }
                    });
                }
            }, 6000, 6000);
        }

        locationDistance.setText(venue.getDistanceString());
        address.setText(venue.getAddress());
    }

    /**
     * Stays null until onCreateView has run; callers load the venue image into it.
     */
    public ImageView getBarProfileImg() {
        return barProfileImg;
    }

    /**
     * Before onCreateView the switcher is null and the text is silently dropped.
     */
    public void setHoursText(String text) {
        if(hoursView != null) {
            hoursView.setText(text);
        }
    }
}
