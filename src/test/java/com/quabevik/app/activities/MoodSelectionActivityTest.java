/*
 * Tests the mood selection screen: its tiles and where a tapped tile leads, the notice dialog
 * shown on start, and the error text after failed mood requests. Each test begins with the venue
 * list fetched from the local backend. Each ends with the backend URL pointed back there, since
 * some tests aim it at a failing or closed server.
 */
package com.quabevik.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quabevik.app.R;
import com.quabevik.app.StandIns;
import com.quabevik.app.models.Mood;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MoodSelectionActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.venues();
    }

    @After
    public void tearDown() throws Exception {
        StandIns.pointBackendAt(null);
    }

    private static MoodSelectionActivity launch() {
        return Robolectric.buildActivity(MoodSelectionActivity.class).setup().get();
    }

    @Test
    public void showsATileForEachMoodInPositionOrderAndOpensATappedMood() throws Exception {
        final MoodSelectionActivity activity = launch();
        // Mood images load in the background, and the screen counts as ready once the mood at
        // index 7 has its shrunken bitmap.
        assertTrue(StandIns.waitFor(() -> activity.moods != null && activity.moods[7] != null
                && activity.moods[7].getShrunkenBitmap() != null, 20000));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        LinearLayout rows = (LinearLayout) ((ScrollView) activity.findViewById(R.id.scrollView)).getChildAt(0);
        // The scroll view holds four rows of tiles.
        assertEquals(4, rows.getChildCount());
        for (int i = 0; i < activity.moods.length; i++) {
            Mood mood = activity.moods[i];
            // The array is indexed by each mood's position, and every tile is square.
            assertEquals(i, mood.getPosition());
            assertTrue(mood.getShrunkenBitmap() != null);
            assertEquals(activity.buttons[i].getLayoutParams().width, activity.buttons[i].getLayoutParams().height);
        }

        // The tile at index 1 opens the detail screen with the mood's name and its ten venues,
        // while index 0 opens the near-me screen instead.
        activity.buttons[1].performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Happy Hour", detail.getStringExtra("name"));
        assertEquals(10, detail.getParcelableArrayListExtra("venues").size());

        activity.buttons[0].performClick();
        assertEquals(NearMeMoodActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeShowsOnEachStartUntilDontShowAgain() {
        launch();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vancity Drinks Will Be Back Soon!", shadowOf(first).getTitle());
        // The negative answer only closes the notice, so the next launch shows a new one.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        launch();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        // The positive answer stops the notice, and idling lets that choice take effect before the
        // next launch.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Clearing the shadow's record lets the null check prove that the third launch built no
        // dialog.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedMoodRequestsShowTheirErrorAfterTheRetries() throws Exception {
        assertEquals(R.string.servers_are_down, errorAfterRetries(500));
        assertEquals(R.string.unknown_server_error, errorAfterRetries(404));

        int closedPort;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there, so the request fails without any HTTP status.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        StandIns.pointBackendAt("http://127.0.0.1:" + closedPort);
        assertEquals(R.string.call_failure, errorShown(launch()));
    }

    /**
     * Launches the screen against a server that answers every call with the code and no body,
     * and checks that the first call and five retries were made.
     */
    private int errorAfterRetries(int code) throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        HttpServer server = StandIns.failingServer(code, calls);
        try {
            StandIns.pointBackendAt("http://127.0.0.1:" + server.getAddress().getPort());
            int shown = errorShown(launch());
            assertEquals(6, calls.get());
            return shown;
        } finally {
            // Stops the server even when an assertion fails, which frees its port.
            server.stop(0);
        }
    }

    private static int errorShown(MoodSelectionActivity activity) throws Exception {
        final TextView error = activity.findViewById(R.id.error);
        // Waits for the error text, then also requires the splash screen to be gone.
        assertTrue(StandIns.waitFor(() -> error.getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, activity.findViewById(R.id.splash_screen).getVisibility());
        String text = error.getText().toString();
        // Maps the shown text back to one of three string ids. Text that matches none returns 0,
        // which fails the caller's comparison.
        for (int id : new int[]{R.string.servers_are_down, R.string.unknown_server_error, R.string.call_failure}) {
            if (activity.getString(id).equals(text)) {
                return id;
            }
        }
        return 0;
    }
}
