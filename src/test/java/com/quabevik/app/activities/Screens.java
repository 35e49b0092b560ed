package com.quabevik.app.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quabevik.app.StandIns;

import org.robolectric.Robolectric;

/**
 * Test helper for the screens of this package.
 */
final class Screens {
    private Screens() {
    }

    /**
     * Opens the mood screen, taps the tile at the index and returns the intent that it started.
     */
    static Intent tapMood(final int index) throws Exception {
        StandIns.start();
        final MoodSelectionActivity activity = Robolectric.buildActivity(MoodSelectionActivity.class).setup().get();
        StandIns.waitFor(() -> activity.moods != null && activity.moods[index] != null, 10000);
        activity.buttons[index].performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
