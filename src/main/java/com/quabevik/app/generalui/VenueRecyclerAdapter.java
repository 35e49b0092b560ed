/*
 * Binds a list of venues to the rows of a RecyclerView, and the constructor attaches this adapter
 * itself with a LinearLayoutManager. Each row shows the name, address, distance and a thumbnail
 * that the venue loads with the shared cache and Google API client. A row click goes to the
 * supplied listener, or, when there is none, toggles which single row is selected. The selected
 * row's details panel lists today's deals through layoutDetails. The holder remembers the venue
 * that panel was built for and its pixel height, so rebinding the same venue reuses them when
 * expanding.
 */
package com.quabevik.app.generalui;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.quabevik.app.R;
import com.quabevik.app.activities.VancityDrinksActivity;
import com.quabevik.app.models.Deal;
import com.quabevik.app.models.Venue;
import com.quabevik.app.multicache.MultiCache;
import com.quabevik.app.time.TimeFrame;
import com.quabevik.app.util.BitmapManipulation;
import com.quabevik.app.util.Emoji;
import com.quabevik.app.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VenueRecyclerAdapter extends RecyclerView.Adapter<VenueRecyclerAdapter.VenueViewHolder> {
    private static final int TEXT_PRICE_DP = 8;
    private static final int LINE_HEIGHT_DP = 28;

    private List<Venue> mDataset;
    /**
     * Adapter position of the expanded row, or -1 when no row is selected.
     */
    private int mSelectedIndex;
    private GoogleApiClient mGoogleApiClient;
    private OnVenueClickListener onVenueClickListener;
    private MultiCache mMultiCache;
    private RecyclerView mAttachedRecyclerView;
    private Activity mActivity;




    public interface OnVenueClickListener {
        void onVenueClick(int position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class VenueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView venueProfilePic;
        public TextView venueName;
        public TextView address;
        public TextView distance;
        public LinearLayout details;
        /**
         * Current expand animation, kept so that a rebind does not restart one that is still
         * running.
         */
        public Animation animation;
        /**
         * Venue whose deals the details panel currently holds. Holders are recycled across
         * positions, so a mismatch on bind triggers a rebuild.
         */
        public  Venue detailsFinalized;

        VenueViewHolder(View parentView) {
            super(parentView);
            venueProfilePic = (ImageView) parentView.findViewById(R.id.venue_profile_pic_thumbnail);
            venueName = (TextView) parentView.findViewById(R.id.venue_name);
            address = (TextView) parentView.findViewById(R.id.address);
            distance = (TextView) parentView.findViewById(R.id.distance);
            details = (LinearLayout) parentView.findViewById(R.id.details);
            parentView.setOnClickListener(this);
            // Touchable children get this listener too, so tapping them acts like tapping the row.
            for(View v : parentView.getTouchables()) {
                v.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // A supplied listener takes precedence, and the selection is then left unchanged.
            if(onVenueClickListener != null) {
                onVenueClickListener.onVenueClick(getAdapterPosition());
                return;
            }
            int position = getAdapterPosition();
            // Clicking the selected row collapses it and clicking another row moves the selection,
            // so at most one row is expanded.
            if (position == mSelectedIndex) {
                // unselect
                setSelectedIndex(-1);
            } else {
                setSelectedIndex(position);
            }
        }
    }

    /**
     * Rebinds every row so the old row collapses and the new one expands. The rebind runs in a
     * later layout pass, after the index below has been stored.
     */
    public void setSelectedIndex(int index) {
        notifyDataSetChanged();
        mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public VenueRecyclerAdapter(List<Venue> myDataset, VancityDrinksActivity activity, OnVenueClickListener onVenueClickListener, RecyclerView toAttachTo) {
        // The list is kept by reference, so changes the caller makes show up once the adapter is
        // notified.
        mDataset = myDataset;
        mActivity = activity;
        mMultiCache = MultiCache.getInstance(activity);
        mGoogleApiClient = activity.getGoogleApiClient();
        mAttachedRecyclerView = toAttachTo;
        mSelectedIndex = -1;
        this.onVenueClickListener = onVenueClickListener;
        // The adapter installs itself here; callers do not call setAdapter.
        mAttachedRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mAttachedRecyclerView.setAdapter(this);
    }


    // Create new views (invoked by the layout manager)
    @Override
    public VenueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RelativeLayout venueListItem =
                (RelativeLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.venue_list_item, parent, false);
        return new VenueViewHolder(venueListItem);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(VenueViewHolder holder, int position) {
        Venue venue = mDataset.get(position);
        // Image loading is left to the venue, using the shared cache, the API client and the
        // activity.
        venue.setImageView(holder.venueProfilePic, mGoogleApiClient, mMultiCache, mActivity, true);
        holder.venueName.setText(venue.getName());
        holder.address.setText(venue.getAddress());
        holder.distance.setText(venue.getDistanceString());
        // -1 marks that the details were not rebuilt on this bind, so the height must come from
        // the tag an earlier layoutDetails stored.
        float detailsSize = -1;
        if(holder.detailsFinalized != venue){
            detailsSize = layoutDetails(holder, venue);
        }

        if(mSelectedIndex == position) {
            holder.details.setVisibility(View.VISIBLE);
            // A new expansion starts only when none is running, so repeated binds during the
            // animation do not restart it.
            if(holder.animation == null || holder.animation.hasEnded()){
                int i;
                if(detailsSize == -1){
                    // The tag holds the int height saved at the end of layoutDetails for this
                    // holder's venue.
                    i = (int) holder.details.getTag();
                } else {
                    i = (int) detailsSize;
                }
                holder.animation = Util.expand(holder.details, i);
            }
        } else {
            // Rows that are not selected collapse without animation.
            holder.details.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the textAndPricePair into the details LinearLayout
     * @return the total height of the laid out details
     */
    private float layoutDetails(VenueViewHolder holder, Venue venue) {
        LinearLayout details = holder.details;
        // Every added row counts this fixed height, so the total is worked out from the number of
        // rows rather than measured.
        float heightPerTextPricePair = mActivity.getResources().getDimension(R.dimen.quick_deal_list_item_height);
        // The panel height starts at one line height, converted to pixels.
        float totalSize = BitmapManipulation.dpToPx(LINE_HEIGHT_DP);
        // Only the earlier deal rows are removed and other children of details stay. The i-- makes
        // up for the shift after removeView, so the next child is not skipped.
        for(int i = 0; i < details.getChildCount(); i++){
            View v = details.getChildAt(i);
            if(v.getId() == R.id.textPricePair){
                details.removeView(v);
                i--;
            }
        }
        // Calendar's day of week runs from 1 for Sunday to 7 for Saturday, the form that isOnDayOf
        // expects.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        List<Deal> dealsToday = new ArrayList<>();
        for(Deal deal: venue.getDeals()){
            if(deal.isOnDayOf(today)){
                dealsToday.add(deal);
            }
        }
        // With no deals today, a single row shows the venue name in front of the no-deal message,
        // with a crying emoji as its info.
        if(dealsToday.size() == 0) {
            RelativeLayout dealText = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.text_and_price_pair, null);
            TextView noDeals = ((TextView) dealText.findViewById(R.id.detail_titles));
            noDeals.setText(R.string.venue_hasnodeal_message);
            noDeals.setText(venue.getName() + noDeals.getText());
            ((TextView) dealText.findViewById(R.id.detail_infos)).setText(Emoji.CRY);
            details.addView(dealText);
            totalSize += heightPerTextPricePair;
        }
        TimeFrame current = null;
        for(int i = 0; i < dealsToday.size(); i++){
            // A bold header row is added whenever a deal's time frame differs from the previous
            // deal's, so deals are grouped only as far as they arrive next to each other. For
            // example, two deals sharing one frame give one header and two rows, so the total is
            // the line height plus three row heights.
            if(current == null || !current.equals(dealsToday.get(i).getTimeFrame())){
                current = dealsToday.get(i).getTimeFrame();
                RelativeLayout timeFrameHolder = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.text_and_price_pair, null);
                TextView timeFrameView = ((TextView) timeFrameHolder.findViewById(R.id.detail_titles));
                timeFrameView.setText(dealsToday.get(i).getTimeFrame().getTimeFrameString());
                timeFrameView.setTypeface(Typeface.DEFAULT_BOLD);
                details.addView(timeFrameHolder);
                totalSize += heightPerTextPricePair;
            }
            RelativeLayout dealText = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.text_and_price_pair, null);
            ((TextView) dealText.findViewById(R.id.detail_titles)).setText(dealsToday.get(i).getText());
            ((TextView) dealText.findViewById(R.id.detail_infos)).setText(dealsToday.get(i).getPriceString());
            details.addView(dealText);
            totalSize += heightPerTextPricePair;
        }
        // The holder is marked finalized for this venue, with the height stored in the details tag.
        holder.detailsFinalized = venue;
        // The height is stored truncated to an int, and onBindViewHolder reads it back when the
        // venue has not changed.
        holder.details.setTag((int) totalSize);
        return totalSize;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
