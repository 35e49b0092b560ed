/*
 * Pages deal lists: page i is a new DealListFragment showing allDeals.get(i), sorted by time
 * frame, and every page uses the same style. The last fragment created for each position is kept,
 * so notifyListDataSetChanged can ask each live page to redraw.
 */
package com.quabevik.app.generalui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quabevik.app.models.Deal;

import java.util.ArrayList;
import java.util.List;

public class DealPagerAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = "My_DealPagerAdapter";

    private CharSequence titles[];
    private DealListFragment[] dealListFragments;

    private int style;
    private List<List<Deal>> allDeals;


    public DealPagerAdapter(FragmentManager fm, CharSequence mTitles[], List<List<Deal>> allDeals, int style) {
        super(fm);
        titles = mTitles;
        this.allDeals = allDeals;
        this.style = style;
        // Sized by the titles; allDeals must hold at least as many lists, because getItem indexes
        // both by position.
        dealListFragments = new DealListFragment[titles.length];
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        dealListFragments[position] = new DealListFragment();
        // Sorting runs each time a page's fragment is created, before the list is put into the
        // bundle.
        Deal.sortByTimeFrame(allDeals.get(position));
        // The cast needs each inner list to be an ArrayList, or it throws ClassCastException.
        args.putParcelableArrayList(DealListFragment.ARRAYLIST_PARCEL_KEY, (ArrayList<Deal>) allDeals.get(position));
        args.putInt(DealListFragment.STYLE_KEY, style);
        dealListFragments[position].setArguments(args);
        return dealListFragments[position];
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


    @Override
    public int getCount() {
        return titles.length;
    }

    public void notifyListDataSetChanged() {
        // Null slots belong to pages that have never been created and are skipped.
        for (int i = 0; i < dealListFragments.length; i++) {
            if (dealListFragments[i] != null) {
                dealListFragments[i].notifyDataListChanged();
            }
        }
    }

}
