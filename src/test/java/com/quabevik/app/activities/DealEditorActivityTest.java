/*
 * Drives the deal editor screen under Robolectric, opened either with a Deal extra for editing or
 * with none for a new deal. The days helper reads the seven day toggles into one string of 1s and
 * 0s, so a single assertion checks every day. The tests cover an existing deal's fields, the day
 * and time presets, the time picker and its start-after-end warning, and the delete and cancel
 * buttons.
 */
package com.quabevik.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quabevik.app.R;
import com.quabevik.app.StandIns;
import com.quabevik.app.models.Deal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealEditorActivityTest {
    /**
     * The Sunday-to-Saturday order fixes what each character of the days string means: a deal on
     * Tuesday and Thursday reads "0010100".
     */
    private static final int[] DAYS = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday};

    @Before
    public void setUp() throws Exception {
        // Starts the local backend, which sets the backend URL properties, and gives the phone a
        // permitted location before any editor screen is built.
        StandIns.start();
        StandIns.locatePhone();
    }

    private static DealEditorActivity open(Deal deal) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealEditorActivity.class);
        if (deal != null) {
            intent.putExtra(DealEditorActivity.DEAL_PARCEL_KEY, deal);
        }
        // setup takes the activity through create, start and resume, so its views exist before the
        // test reads them.
        return Robolectric.buildActivity(DealEditorActivity.class, intent).setup().get();
    }

    private static String days(DealEditorActivity activity) {
        StringBuilder days = new StringBuilder();
        for (int id : DAYS) {
            days.append(((CompoundButton) activity.findViewById(id)).isChecked() ? '1' : '0');
        }
        return days.toString();
    }

    private static String text(DealEditorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editsAGivenDealsFieldsDaysAndTimes() throws Exception {
        // Half-price bottles of house red, Tuesday and Thursday, 5 to 10 pm, the price varies.
        Deal deal = StandIns.venue("The Copper Kettle").getDeals().get(1);
        DealEditorActivity activity = open(deal);

        assertEquals("Edit Deal", activity.getSupportActionBar().getTitle());
        assertEquals("Half-price bottles of house red", text(activity, R.id.deal_edittext));
        assertEquals("", text(activity, R.id.price_edittext));
        assertTrue(((CompoundButton) activity.findViewById(R.id.type_select_wine)).isChecked());
        assertEquals("0010100", days(activity));
        assertEquals("5:00PM", text(activity, R.id.from_time_textview));
        assertEquals("10:00PM", text(activity, R.id.to_time_textview));

        // Tapping Monday toggles only that day, turning "0010100" into "0110100" and keeping
        // Tuesday and Thursday.
        activity.findViewById(R.id.monday).performClick();
        assertEquals("0110100", days(activity));
        // Pressed when the checked days are not exactly the weekdays, this button sets Monday to
        // Friday and clears the weekend. Pressed again, it leaves only Sunday and Saturday
        // checked.
        activity.findViewById(R.id.days_mToF).performClick();
        assertEquals("0111110", days(activity));
        activity.findViewById(R.id.days_mToF).performClick();
        assertEquals("1000001", days(activity));
        // The all-week button sets every day on the first press and clears every day on the
        // second.
        activity.findViewById(R.id.days_all_week_button).performClick();
        assertEquals("1111111", days(activity));
        activity.findViewById(R.id.days_all_week_button).performClick();
        assertEquals("0000000", days(activity));

        // The happy-hour preset replaces the deal's 5 to 10 PM with 3 to 6 PM.
        activity.findViewById(R.id.time_happyhour_button).performClick();
        assertEquals("3:00PM", text(activity, R.id.from_time_textview));
        assertEquals("6:00PM", text(activity, R.id.to_time_textview));
        activity.findViewById(R.id.time_all_day_button).performClick();
        // No toast at all means the all-day preset raises no start-after-end warning.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aNewDealsTimePickerStartsAtNoonAndWarnsWhenTheStartIsAfterTheEnd() {
        DealEditorActivity activity = open(null);
        assertEquals("Add New Deal", activity.getSupportActionBar().getTitle());

        // Picking 8:30PM as the start while the new deal's end is still 6:00PM triggers the
        // warning toast.
        pick(activity, R.id.from_time_textview, 20, 30);
        assertEquals("8:30PM", text(activity, R.id.from_time_textview));
        assertEquals("6:00PM", text(activity, R.id.to_time_textview));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Warning! The selected start time is after the end time."));

        // A time after midnight ends the night that the deal starts in: no second warning.
        pick(activity, R.id.to_time_textview, 1, 30);
        assertEquals("1:30AM", text(activity, R.id.to_time_textview));
        // There is still only one toast, so the 1:30AM end raised no warning of its own.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Taps a time field and idles so the picker dialog is shown, then sets the time and confirms
     * it. It idles again so the screen's time callback runs before the caller reads the field.
     * Every pick asserts that the picker opens at hour 12, even when a time was already chosen.
     */
    private static void pick(DealEditorActivity activity, int id, int hour, int minute) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(12, shadowOf(picker).getHourOfDay());
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletesOnlyAfterConfirmationAndCancels() {
        DealEditorActivity activity = open(null);
        // A new deal still offers delete, and delete asks first. The negative answer leaves the
        // screen open; only confirming finishes it with the deleted toast.
        activity.findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("Deal Deleted", ShadowToast.getTextOfLatestToast());

        DealEditorActivity other = open(null);
        // Cancel finishes the screen at once, with no dialog in between.
        other.findViewById(R.id.cancel_button).performClick();
        assertTrue(other.isFinishing());
    }
}
