package com.quabevik.app.generalui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quabevik.app.R;

/**
 * Radio button that is measured as a square. Its text is white when checked and the accent colour
 * when not.
 */
public class CircleRadioButton extends RadioButton {
    private static final String TAG = "My_CircleButton";
    private static final int SELECTED_TEXT_COLOUR = Color.WHITE;
    private int unselectedTextColour;

    public CircleRadioButton(Context context) {
        super(context);
        // The colour is applied only on a checked change, so until the first change the text keeps
        // the colour from the layout.
        unselectedTextColour = ContextCompat.getColor(context, R.color.colorAccent);
        // Field initializers run right after super(), so onCheckedChangeListener is already
        // non-null here.
        setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public CircleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        unselectedTextColour = ContextCompat.getColor(context, R.color.colorAccent);
        setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public CircleRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        unselectedTextColour = ContextCompat.getColor(context, R.color.colorAccent);
        setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = this.getMeasuredHeight();
        int w = this.getMeasuredWidth();
        // Both sides shrink to the smaller one. A 120x80 measurement becomes 80x80, so the square
        // never exceeds what the parent allowed.
        int squareDim = Math.min(w, h);
        this.setMeasuredDimension(squareDim, squareDim);
    }

    /**
     * This listener observes its parent radio button, so it knows if it is currently selected or not
     * when it does, it informs another method so we can set the text colour appropriately.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setTextColour();
        }
    };

    /**
     * Reads isChecked() directly, so the result does not depend on the callback argument.
     */
    private void setTextColour() {
        if (this.isChecked())
            this.setTextColor(SELECTED_TEXT_COLOUR);
        else
            this.setTextColor(unselectedTextColour);
    }

}
