package com.quabevik.app.generalui;

/**
 * Common type for the view holders of CustomSearchableAdapter
 */
public interface Holder {
}
