package com.quabevik.app.models;

import android.app.Activity;

import com.quabevik.app.custombackend.User;
import com.quabevik.app.generalui.Holder;

import java.util.Set;

public interface Searchable {

    /**
     * Each match tier is worth 100 times the one below it.
     */
    static final int CONTAINS_POINTS = 100;
    static final int STARTS_WITH_POINTS = 10000;
    static final int PERFECT_MATCH_POINTS = 1000000;

    public void setViews(Holder holder, User user, int listItemIndex, Activity activity);

    /**
     * Some keywords to be considered when searching for a models
     * @return the set of keywords
     */
    public Set<String> getKeywords();

}
