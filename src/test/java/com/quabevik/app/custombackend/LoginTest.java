/*
 * Opens the login dialog from the venue page menu and drives its Facebook and register buttons. A
 * successful login closes the dialog and shows a "You are logged in" toast. The response code of
 * each register call is read back from the log, so codes build up across the test.
 */
package com.quabevik.app.custombackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.quabevik.app.R;
import com.quabevik.app.StandIns;
import com.quabevik.app.activities.VenueDetailPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static DialogFragment openLogin() throws Exception {
        StandIns.locatePhone();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VenueDetailPagerActivity.class);
        intent.putExtra("venueshitbruh", StandIns.venue("The Copper Kettle"));
        VenueDetailPagerActivity activity = Robolectric.buildActivity(VenueDetailPagerActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.actionlogin);
        // The menu click queues the dialog's fragment transaction, and idling the main looper
        // commits it. Without this, the tag lookup finds no fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.login_fragment_tag));
    }

    private static List<String> registerAnswers() {
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("My_WebClient")) {
            if (item.msg.startsWith("Got Response from register: ")) {
                // 28 is the length of the "Got Response from register: " prefix, so only the
                // status text after it is kept.
                answers.add(item.msg.substring(28));
            }
        }
        return answers;
    }

    @Test
    public void facebookLoginTradesTheTokenForABackendOneAndClosesTheDialog() throws Exception {
        final DialogFragment login = openLogin();
        assertTrue(login.getDialog().isShowing());
        login.getView().findViewById(R.id.facebook_login_button).performClick();
        // A closed dialog fragment's getDialog() returns null, which the wait uses as its sign of
        // success.
        assertTrue(StandIns.waitFor(() -> login.getDialog() == null, 10000));
        assertEquals("You are logged in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeringClosesTheDialogAndARefusedRegistrationLeavesItOpen() throws Exception {
        final DialogFragment first = openLogin();
        // The first registration with this email succeeds and closes the dialog.
        register(first.getView(), "hoppy-ale");
        assertTrue(StandIns.waitFor(() -> first.getDialog() == null, 10000));
        assertEquals("You are logged in", ShadowToast.getTextOfLatestToast());

        DialogFragment second = openLogin();
        register(second.getView(), "hoppy-ale");
        // The same email again makes a second register answer; the later empty password makes a
        // third.
        assertTrue(StandIns.waitFor(() -> registerAnswers().size() == 2, 10000));
        register(second.getView(), "");
        assertTrue(StandIns.waitFor(() -> registerAnswers().size() == 3, 10000));
        // Expected codes in order: 200 for the new account, 409 for the repeated email, 400 for
        // the empty password. After the two refusals the dialog stays open.
        assertEquals("[200, 409, 400]", registerAnswers().toString());
        assertTrue(second.getDialog().isShowing());
    }

    /**
     * Every call uses the same email, so only the password and earlier registrations change the
     * outcome.
     */
    private static void register(View view, String password) {
        ((EditText) view.findViewById(R.id.login_email)).setText("pat@example.com");
        ((EditText) view.findViewById(R.id.login_password)).setText(password);
        view.findViewById(R.id.register_button).performClick();
    }
}
