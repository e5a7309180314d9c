/*
 * A three-button gender RadioGroup inflated from its own layout. It maps the checked button to a
 * Skin10Constants gender value and checks a button from such a value. Each button press goes
 * through RadioTouchListener, which clicks the button on touch-down, and then RadioClickListener,
 * which reports the tapped view to an optional DataChangeListener.
 */
package com.branobex.main.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.branobex.R;
import com.branobex.Skin10Constants;
import com.branobex.main.join.DataChangeListener;

public class GenderRadioGroup extends RadioGroup {
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private RadioButton emptyRadio;

    /**
     * One shared instance of each listener serves all three buttons.
     */
    private RadioTouchListener touchListener = new RadioTouchListener();
    private RadioClickListener clickListener = new RadioClickListener();

    private DataChangeListener dataChangeListener;

    public GenderRadioGroup(Context context) {
        super(context);
        // Both constructors inflate, so the radio fields are never null after construction.
        inflate(context);
    }

    public GenderRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public void setDataChangeListener(DataChangeListener listener) {
        dataChangeListener = listener;
    }

    private void inflate(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this group makes the inflated buttons part of this view.
        inflater.inflate(R.layout.gender_radio_group, this, true);


        femaleRadio = (RadioButton) findViewById(R.id.joinGenderFemaleRadio);
        maleRadio = (RadioButton) findViewById(R.id.joinGenderMaleRadio);
        emptyRadio = (RadioButton) findViewById(R.id.joinGenderEmptyRadio);

        femaleRadio.setOnTouchListener(touchListener);
        maleRadio.setOnTouchListener(touchListener);
        emptyRadio.setOnTouchListener(touchListener);

        femaleRadio.setOnClickListener(clickListener);
        maleRadio.setOnClickListener(clickListener);
        emptyRadio.setOnClickListener(clickListener);
    }

    public int getCheckedRadio() {
        // Returns -1 when no button is checked; the checks run female, male, then empty.
        int ret = -1;

        // 1: female, 2: male, 0: not specified
        if (femaleRadio.isChecked()) {
            ret = Skin10Constants.GENDER_FEMALE;
        } else if (maleRadio.isChecked()) {
            ret = Skin10Constants.GENDER_MALE;
        } else if (emptyRadio.isChecked()) {
            ret = Skin10Constants.GENDER_NONE;
        }

        return ret;
    }

    public void setRadioCheck(int gender) {
        // An unknown value leaves the current check unchanged.
        switch (gender) {
            case Skin10Constants.GENDER_NONE:
                emptyRadio.setChecked(true);
                break;
            case Skin10Constants.GENDER_FEMALE:
                femaleRadio.setChecked(true);
                break;
            case Skin10Constants.GENDER_MALE:
                maleRadio.setChecked(true);
                break;
        }
    }

    class RadioTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // performClick on a RadioButton also checks it, so the selection changes on press
            // rather than release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.requestFocus();
                v.performClick();
            }
            // Every touch event is consumed, so the button's own touch handling never runs and
            // this listener is the only path to a click.
            return true;
        }
    }

    class RadioClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The tapped button view is passed on, so the receiver can tell which gender was
            // chosen.
            if (dataChangeListener != null) {
                dataChangeListener.onChanged(v);
            }
        }
    }
}
