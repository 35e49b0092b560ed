/*
 * Pager adapter over two arrays, titles and fragments, paired by index. getItem returns the same
 * stored fragment instance every time instead of creating a new one.
 */
package com.quabevik.app.generalui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

public class UniversalPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "My_UniPagerAdapter";
    private CharSequence titles[];
    private Fragment[] fragments;

    public UniversalPagerAdapter(FragmentManager fm, CharSequence[] titles, Fragment[] fragments) {
        super(fm);
        setTitlesAndFragments(titles, fragments);
    }

    /**
     * Replacing the arrays does not call notifyDataSetChanged; the caller must do that.
     */
    public void setTitlesAndFragments(CharSequence[] titles, Fragment[] fragments) {
        // Three titles with two fragments throw here; the check runs before the fields are
        // assigned, so a failed call keeps the old arrays.
        if (titles.length != fragments.length) {
            throw new IllegalArgumentException("The amount of titles(" + titles.length + ") does not equal the " +
                    "amount of fragments(" + fragments.length + ")");
        }
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem(" + position + ")");
        Log.d(TAG, fragments[position].toString());
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
