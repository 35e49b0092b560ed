/*
 * Dialog fragment that opens a TimePickerDialog preset to the hour and minute from its arguments.
 * The chosen time goes to the listener given to addTimeSetListener. That call must come before the
 * dialog is created, because onCreateDialog hands over whatever listener is set at that moment.
 */
package com.quabevik.app.generalui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.quabevik.app.Analytics;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static final String MINUTE_PARCEL_KEY = "minutefortimepicker";
    public static final String HOUR_PARCEL_KEY = "hourfortimepicker";

    private TimePickerDialog.OnTimeSetListener listener;
    private int minute;
    private int hour;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog reports straight to the stored listener, not through this fragment's
        // onTimeSet, and it follows the device's 24-hour setting.
        return new TimePickerDialog(getActivity(), listener, hour,
                minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, an error event is sent and hour and minute stay 0, so the dialog
        // opens at 00:00.
        if (args == null) {
            Analytics.sendErrorEvent("No arguments for TimePickerFragment", "");
        } else {
            minute = args.getInt(MINUTE_PARCEL_KEY);
            hour = args.getInt(HOUR_PARCEL_KEY);
        }
    }

    // Interface to call the listener of the host
    public void addTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Nothing happens when no listener has been added.
        if (listener != null)
            listener.onTimeSet(timePicker, hourOfDay, minute);
    }
}
