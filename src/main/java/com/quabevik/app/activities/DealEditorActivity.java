/*
 * Lets the user build or edit a drinks deal: its name, price, drink type, active days of the week
 * and time window. onCreate reads an optional Deal from the launching intent and wires every
 * button. If a deal was given, it then copies the deal's values into the views; with no deal, the
 * form starts blank with a 3 PM to 6 PM window. The day selection lives in trueButtonStates,
 * indexed Sunday=0 to Saturday=6, and each change is redrawn through setDaysButtons so the seven
 * round buttons mirror that array. The chosen window lives in timeFrame and is redrawn by
 * setTimeTextViews after each change from the preset buttons or the time picker.
 */
package com.quabevik.app.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quabevik.app.R;
import com.quabevik.app.generalui.CircleRadioButton;
import com.quabevik.app.generalui.TimePickerFragment;
import com.quabevik.app.models.Deal;
import com.quabevik.app.time.Time;
import com.quabevik.app.time.TimeFrame;

import java.util.Locale;

public class DealEditorActivity extends VancityDrinksActivity {

    public static final String DEAL_PARCEL_KEY = "dealshitbruhhh";
    private static final String TAG = "My_DealEditor";

    Deal deal;

    EditText nameEdit;
    EditText priceEdit;

    /**
     * Drink-type buttons in the order beer, wine, liquor; when editing, one is checked by
     * comparing its visible text with the deal's type.
     */
    CircleRadioButton[] type = new CircleRadioButton[3];
    /**
     * Indexed Sunday=0 to Saturday=6, the same order as trueButtonStates.
     */
    CircleRadioButton[] days = new CircleRadioButton[7];
    /**
     * Holds which days are on. The array can be replaced whole by setDaysButtons(boolean[]) or by
     * the deal's own array, so code must not keep an old reference to it.
     */
    boolean[] trueButtonStates = new boolean [7];
    /**
     * Current window: 3 PM–6 PM for a new deal, otherwise the deal's own frame. Each change
     * assigns a new frame here.
     */
    TimeFrame timeFrame;

    Button daysAllWeek;
    Button daysMToF;

    Button timeAllDay;
    Button time3To6;

    TextView fromTimeText;
    TextView dash;
    TextView toTimeText;

    Button cancel;
    Button saveChanges;
    Button delete;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deal_editor_layout);

        // Null when the editor is launched to add a deal. This null check picks the title and the
        // default window, and decides whether the form is filled in at the end of onCreate.
        deal = getIntent().getParcelableExtra(DEAL_PARCEL_KEY);
        String title;
        if (deal == null) {
            title = "Add New Deal";
        } else {
            title = "Edit Deal";
        }
        super.setUpToolbar(title, true, R.id.actionadddeal, R.id.actioneditvenue, R.id.actionlogin);

        // A new deal defaults to the same window that the happy-hour button sets.
        timeFrame = (deal == null) ? new TimeFrame(Time.THREE_PM, Time.SIX_PM) : deal.getTimeFrame();

        nameEdit = (EditText) findViewById(R.id.deal_edittext);
        priceEdit = (EditText) findViewById(R.id.price_edittext);

        type[0] = (CircleRadioButton) findViewById(R.id.type_select_beer);
        type[1] = (CircleRadioButton) findViewById(R.id.type_select_wine);
        type[2] = (CircleRadioButton) findViewById(R.id.type_select_liquor);

        days[0] = (CircleRadioButton) findViewById(R.id.sunday);
        days[1] = (CircleRadioButton) findViewById(R.id.monday);
        days[2] = (CircleRadioButton) findViewById(R.id.tuesday);
        days[3] = (CircleRadioButton) findViewById(R.id.wednesday);
        days[4] = (CircleRadioButton) findViewById(R.id.thursday);
        days[5] = (CircleRadioButton) findViewById(R.id.friday);
        days[6] = (CircleRadioButton) findViewById(R.id.saturday);

        daysAllWeek = (Button) findViewById(R.id.days_all_week_button);
        daysMToF = (Button) findViewById(R.id.days_mToF);

        timeAllDay = (Button) findViewById(R.id.time_all_day_button);
        time3To6 = (Button) findViewById(R.id.time_happyhour_button);

        fromTimeText = (TextView) findViewById(R.id.from_time_textview);
        dash = (TextView) findViewById(R.id.dash);
        toTimeText = (TextView) findViewById(R.id.to_time_textview);

        cancel = (Button) findViewById(R.id.cancel_button);
        saveChanges = (Button) findViewById(R.id.save_changes_button);
        delete = (Button) findViewById(R.id.delete_button);

        for (int i = 0; i < days.length; ++i) {
            // Copied into a final local so that each anonymous listener captures its own day
            // index.
            final int index = i;
            days[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only this day, then redraws all seven buttons from the array.
                    trueButtonStates[index] = !trueButtonStates[index];
                    setDaysButtons();
                }
            });
        }

        daysAllWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every day if all seven are already on; otherwise turns all seven on, so a
                // partly filled week becomes a full week.
                boolean allTrue = true;
                for (boolean state : trueButtonStates) {
                    if (!state) {
                        allTrue = false;
                    }
                }
                if (allTrue) {
                    setDaysButtons(new boolean[]{false, false, false, false, false, false, false});
                } else {
                    setDaysButtons(new boolean[]{true, true, true, true, true, true, true});
                }
            }
        });

        daysMToF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects Monday–Friday unless the selection is already exactly Monday–Friday, in
                // which case it selects only Sunday and Saturday. For example, with Mon–Fri on,
                // every test is false, so the else branch picks the weekend; pressing again sets
                // Mon–Fri again.
                if (trueButtonStates[0] || !trueButtonStates[1] || !trueButtonStates[2] || !trueButtonStates[3] ||
                        !trueButtonStates[4] || !trueButtonStates[5] || trueButtonStates[6]) {
                    setDaysButtons(new boolean[]{false, true, true, true, true, true, false});
                } else {
                    setDaysButtons(new boolean[]{true, false, false, false, false, false, true});

                }
            }
        });

        timeAllDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets replace the whole frame, and both ends are redrawn at once.
                timeFrame = TimeFrame.ALL_DAY;
                setTimeTextViews();
            }
        });

        time3To6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeFrame = new TimeFrame(Time.THREE_PM, Time.SIX_PM);
                setTimeTextViews();
            }
        });

        // Both pickers open at 12:00 as passed here, not at the current end times. The target view
        // decides which end the chosen time replaces.
        fromTimeText.setOnClickListener(createShowTimeDialogOnClickListener(fromTimeText, 12, 0));
        toTimeText.setOnClickListener(createShowTimeDialogOnClickListener(toTimeText, 12, 0));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Ask for confirmation before deleting
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes shows a toast and closes the editor; no only dismisses the dialog.
                new AlertDialog.Builder(DealEditorActivity.this)
                        .setTitle("Delete Deal")
                        .setMessage("This deal will be deleted forever. It cannot be undone. " +
                                "Do you really want to delete this deal?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // TODO Delete Deal
                                Toast.makeText(DealEditorActivity.this, "Deal Deleted", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        // TODO write code to save changes
        saveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Saved Changes", Toast.LENGTH_LONG).show();
            }
        });

        if (deal != null) {
            nameEdit.setText(deal.getText());
            // UNSET_PRICE is shown as an empty field instead of as its numeric value.
            priceEdit.setText(deal.getPrice() == Deal.UNSET_PRICE ? "" : String.valueOf(deal.getPrice()));

            // Checks the first type button whose label equals the deal's type; if none matches, no
            // type is checked.
            for (CircleRadioButton button : type) {
                if (button.getText().equals(deal.getType())) {
                    button.setChecked(true);
                    break;
                }
            }

            // The deal's days array becomes the working state directly and then drives the
            // buttons.
            trueButtonStates = deal.getDaysOn();
            setDaysButtons();

            // Only the edit path fills the time views here. For a new deal they keep their layout
            // text until a preset or the picker changes timeFrame.
            setTimeTextViews();
        }
    }

    /**
     * Returns a listener that opens a TimePickerFragment seeded with the given hour and minute.
     * When the user confirms, it rebuilds timeFrame with the picked time at the end that target
     * stands for.
     */
    private View.OnClickListener createShowTimeDialogOnClickListener (
            final TextView target, final int hourInitial, final int minuteInitial) {
        return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimePickerFragment timePicker = new TimePickerFragment();
                        timePicker.addTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Builds a zero-padded 24-hour HH:MM string; for example, hour 9
                                // and minute 5 give 09:05. Locale.US keeps the digits ASCII
                                // whatever the device locale is.
                                Time setTime = new Time(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                                // This is an identity check, so any target other than fromTimeText
                                // counts as the end time.
                                if (target == fromTimeText) {
                                    // The other end is copied from the current frame, so picking
                                    // one end keeps the other.
                                    timeFrame = new TimeFrame(setTime, timeFrame.getToTime());
                                } else {
                                    timeFrame = new TimeFrame(timeFrame.getFromTime(), setTime);
                                }
                                setTimeTextViews();
                            }
                        });
                        Bundle args = new Bundle();
                        args.putInt(TimePickerFragment.HOUR_PARCEL_KEY, hourInitial);
                        args.putInt(TimePickerFragment.MINUTE_PARCEL_KEY, minuteInitial);
                        timePicker.setArguments(args);
                        timePicker.show(getSupportFragmentManager(), "whats dis?");
                    }
                };
    }

    private void setDaysButtons(boolean[] states) {
        // Guards the seven-day length that every index in this class relies on. The array is
        // stored as given, not copied.
        if (states.length != 7) throw new IllegalArgumentException("states.length must be equal to 7.");
        trueButtonStates = states;
        setDaysButtons();
    }

    private void setDaysButtons() {
        for (int j = 0; j < days.length; ++j) {
            days[j].setChecked(trueButtonStates[j]);
        }
    }

    /**
     * Warns but does not block when the end is earlier than the start, so an overnight range like
     * 10 PM to 2 AM raises the toast. An all-day frame clears both ends and puts the label in the
     * dash view; any other frame shows both ends in 12-hour form.
     */
    private void setTimeTextViews() { // TODO make nicer.
        if (!timeFrame.isAllDay() && timeFrame.getToTime().isEarlierThan(timeFrame.getFromTime())) {
            Toast.makeText(getApplicationContext(), "Warning! The selected start time is after the end " +
                    "time. Saving will not be possible.", Toast.LENGTH_LONG).show();
        }
        if (timeFrame.isAllDay()) {
            fromTimeText.setText("");
            toTimeText.setText("");
            dash.setText("All Day");
        } else {
            fromTimeText.setText(timeFrame.getFromTime().get12HrTimeString());
            toTimeText.setText(timeFrame.getToTime().get12HrTimeString());
            dash.setText(" - ");
        }
    }


}
