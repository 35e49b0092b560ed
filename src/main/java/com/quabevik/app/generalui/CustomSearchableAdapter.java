/*
 * Adapts a list of Searchable items for a ListView that uses two row layouts, one for venues and
 * one for deals. getView reuses the holder stored in a recycled row's tag when it matches the
 * item's type, and otherwise inflates a fresh row. Deal rows are filled by the item's own setViews
 * with dealStyle. Venue rows go through setVenueViews, which also loads the thumbnail using
 * MultiCache and the GoogleApiClient from setClient (null until that is called). It expands the
 * details panel only for selectedIndex.
 */
package com.quabevik.app.generalui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.quabevik.app.R;
import com.quabevik.app.custombackend.User;
import com.quabevik.app.models.Deal;
import com.quabevik.app.models.Searchable;
import com.quabevik.app.models.Venue;
import com.quabevik.app.multicache.MultiCache;

import java.util.List;

/**
 * List adapter that shows both venues and deals, each with its own row layout
 */
public class CustomSearchableAdapter extends BaseAdapter {

    private static final String TAG = "My_CustomSearchAdapter";
    /**
     * ListView needs view types in the range 0 to count minus 1, and getItemViewType returns only
     * VENUE (0) or DEAL (1).
     */
    private static final int TYPE_MAX_COUNT = 2;
    private static final int DEAL = 1;
    private static final int VENUE = 0;

    private GoogleApiClient mGoogleApiClient;
    private User user;

    private int dealStyle;
    private int venueStyle;
    private List<? extends Searchable> searchables; // The data to be displayed
    private Context context;
    private Activity activity;
    /**
     * -1 matches no position, so no venue row is expanded until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private MultiCache multiCache;

    /**
     * The application context is used for inflation and MultiCache, while the item setViews calls
     * receive the activity.
     */
    public CustomSearchableAdapter(Activity activity, List<? extends Searchable> searchables, int dealStyle, int venueStyle) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        multiCache = MultiCache.getInstance(context);
        this.searchables = searchables;
        this.dealStyle = dealStyle;
        this.venueStyle = venueStyle;
        user = User.getInstance();
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return searchables.size();
    }

    @Override
    public Object getItem(int position) {
        return searchables.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so duplicates share an id: the same deal at
        // positions 0 and 3 gives id 0 for both.
        return searchables.indexOf(getItem(position));
    }

    public void setClient(GoogleApiClient client) {
        this.mGoogleApiClient = client;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a Venue is reported as DEAL, even one that is also not a Deal.
        return searchables.get(position) instanceof Venue ? VENUE : DEAL;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        LayoutInflater mInflater;
        if (convertView == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (searchables.get(position) instanceof Deal) {
                convertView = mInflater.inflate(R.layout.deal_list_item, parent, false);
                holder = new DealViewHolder(convertView);
            } else if (searchables.get(position) instanceof Venue) {
                convertView = mInflater.inflate(R.layout.venue_list_item, parent, false);
                holder = new VenueViewHolder(convertView);
            } else {
                holder = null;
                Log.w(TAG, "Error! Found strange instance");
            }
            convertView.setTag(holder);
        } else {
            // The holder was stored as the tag when this row was first inflated.
            holder = (Holder) convertView.getTag();
        }
        // Both the item and the holder are checked, because a recycled row may have been built for
        // the other type.
        if (searchables.get(position) instanceof Venue && holder instanceof VenueViewHolder) {
            setVenueViews(position, (VenueViewHolder) holder);
        } else if (searchables.get(position) instanceof Deal && holder instanceof DealViewHolder) {
            searchables.get(position).setViews(holder, user, dealStyle, activity);
        } else {
            // The recycled view has the wrong type for this row, so inflate a fresh one
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (searchables.get(position) instanceof Deal) {
                convertView = mInflater.inflate(R.layout.deal_list_item, parent, false);
                holder = new DealViewHolder(convertView);
                searchables.get(position).setViews(holder, user, dealStyle, activity);
            } else if (searchables.get(position) instanceof Venue) {
                convertView = mInflater.inflate(R.layout.venue_list_item, parent, false);
                holder = new VenueViewHolder(convertView);
                setVenueViews(position, (VenueViewHolder) holder);
            }
            convertView.setTag(holder);
        }
        return convertView;
    }

    private void setVenueViews(int position, VenueViewHolder holder) {
        searchables.get(position).setViews(holder, user, venueStyle, activity);
        // The tag is set before setImageView runs, so it already names this row's item when
        // loading starts.
        holder.venueProfilePic.setTag(searchables.get(position));
        ((Venue) searchables.get(position)).setImageView(holder.venueProfilePic, mGoogleApiClient, multiCache, context, true);
        // The GONE branch matters because rows are recycled: it hides details left visible by an
        // earlier selected row that reused this view.
        if (position == selectedIndex) {
            holder.details.setVisibility(View.VISIBLE);
        } else {
            holder.details.setVisibility(View.GONE);
        }
    }

    public void setSearchables(List<? extends Searchable> searchables) {
        this.searchables = searchables;
        // Invalidated rather than changed, telling the list that the old data set is no longer
        // valid.
        notifyDataSetInvalidated();
    }

    /**
     * Caches the venue row's child views so that each bind avoids findViewById lookups;
     * detailsFinalized is not set here.
     */
    public static class VenueViewHolder implements Holder {
        public ImageView venueProfilePic;
        public TextView venueName;
        public TextView address;
        public TextView distance;
        public LinearLayout details;
        public Venue detailsFinalized;

        VenueViewHolder(View parentView) {
            this.venueProfilePic = (ImageView) parentView.findViewById(R.id.venue_profile_pic_thumbnail);
            this.venueName = (TextView) parentView.findViewById(R.id.venue_name);
            this.address = (TextView) parentView.findViewById(R.id.address);
            this.distance = (TextView) parentView.findViewById(R.id.distance);
            this.details = (LinearLayout) parentView.findViewById(R.id.details);
        }
    }

    /**
     * Caches the deal row's child views, as the venue holder does.
     */
    public static class DealViewHolder implements Holder {
        public TextView timeframe;
        public TextView price;
        public TextView drinkDescription;
        public ImageButton edit;

        public DealViewHolder(View parentView) {
            this.drinkDescription = (TextView) parentView.findViewById(R.id.deal);
            this.price = (TextView) parentView.findViewById(R.id.price);
            this.edit = (ImageButton) parentView.findViewById(R.id.edit_deal);
            this.timeframe = (TextView) parentView.findViewById(R.id.time_frame);
        }
    }

}
