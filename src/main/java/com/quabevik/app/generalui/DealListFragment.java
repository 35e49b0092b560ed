/*
 * Shows one list of deals that it receives through its arguments (ARRAYLIST_PARCEL_KEY and
 * STYLE_KEY), as DealPagerAdapter builds them. onCreateView inflates the layout and finds the
 * empty-state view. onActivityCreated then reads the arguments and wraps the deals in a
 * CustomSearchableAdapter. Depending on the style, it also makes rows open the deal's venue.
 * notifyDataListChanged lets the owner redraw the rows after changing the shared list.
 */
package com.quabevik.app.generalui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quabevik.app.R;
import com.quabevik.app.activities.VenueDetailPagerActivity;
import com.quabevik.app.models.Deal;
import com.quabevik.app.models.Venue;

import java.util.List;

// For use inside the viewpager
public class DealListFragment extends ListFragment {
    public static final String ARRAYLIST_PARCEL_KEY = "drink_list";
    public static final String STYLE_KEY = "style";
    private static final String TAG = "My_DealListFragment";
    private List<Deal> rowItems;
    /**
     * Stays 0 when the arguments or the list are missing, because style is read only together with
     * the list.
     */
    private int style = 0;
    private CustomSearchableAdapter adapter;
    private View emptyState;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The empty-state view is looked up here because onActivityCreated, which uses it, runs
        // after onCreateView.
        View v = inflater.inflate(R.layout.deal_list, container, false);
        emptyState = v.findViewById(R.id.empty_state);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().getParcelableArrayList(ARRAYLIST_PARCEL_KEY) != null) {
                rowItems = getArguments().getParcelableArrayList(ARRAYLIST_PARCEL_KEY);
                style = getArguments().getInt(STYLE_KEY);
            } else {
                Log.d("DEAL_LIST", "getArguements() != null, but getArguments().getParcelableArrayList(\"dealList\") == null");
            }
        } else {
            Log.d("DEAL_LIST", "getArguements() == null");
        }
        // The venue style is 0 because this list is meant to hold deals only.
        adapter = new CustomSearchableAdapter(getActivity(), rowItems, style, 0);
        setListAdapter(adapter);
        // Rows are clickable only when the style is not VENUE_PAGE. A click opens the deal's venue,
        // and deals without a venue are ignored.
        if (style != Deal.VENUE_PAGE) {
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes rowItems directly, because the adapter displays that
                    // same list in the same order.
                    Venue v = rowItems.get(position).getVenue();
                    if (v != null) {
                        Intent i = new Intent(getContext(), VenueDetailPagerActivity.class);
                        i.putExtra(VenueDetailPagerActivity.VENUE_PARCEL_KEY, v);
                        Log.d(TAG, "Deal clicked");
                        Log.d(TAG, v.toString());
                        startActivity(i);
                    }
                }
            });
        }

        // The empty state is only ever made visible, and only here; later changes through
        // notifyDataListChanged leave it as it is.
        if (rowItems.size() == 0) {
            emptyState.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void notifyDataListChanged() {
        // The adapter is null until onActivityCreated has run, so earlier calls do nothing.
        if (adapter != null) {
            Log.d(TAG, "Notifying bottom level adapter! =D");
            adapter.notifyDataSetChanged();
        }
    }
}
