/*
 * A FrameLayout that shows a settings row made of a title and a CheckBox. The title comes from the
 * ssc_title XML attribute. isChecked, setChecked, the change listener and setEnabled all pass
 * through to the inner CheckBox. Both constructors read the attributes before inflating, because
 * inflateLayout sets the title from mTitle.
 */
package com.branobex.main.mymenu.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branobex.R;

public class SettingSwitchComponent extends FrameLayout {
    private String mTitle = "";
    private CheckBox mSwitch = null;

    public SettingSwitchComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        getStyleAttributes(context, attrs);
        inflateLayout();
    }

    public SettingSwitchComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        getStyleAttributes(context, attrs);
        inflateLayout();
    }

    private void getStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingSwitchComponent);
        // If the title is not set, mTitle is null.
        mTitle = array.getString(R.styleable.SettingSwitchComponent_ssc_title);
        array.recycle();
    }

    private void inflateLayout() {
        // Inflated with a null parent, so layout_ attributes on the row's root are ignored, and
        // addView gives it the FrameLayout's default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.setting_switch, null);
        TextView tv = view.findViewById(R.id.setting_title);
        if (tv != null) {
            tv.setText(mTitle);
        }

        mSwitch = view.findViewById(R.id.setting_switch);
        addView(view);
    }

    /**
     * Returns false when the layout has no setting_switch view.
     */
    public boolean isChecked() {
        if (mSwitch != null) {
          return mSwitch.isChecked();
        } else {
            return false;
        }
    }

    public void setChecked(boolean checked) {
        if (mSwitch != null) {
            mSwitch.setChecked(checked);
        }
    }

    public CheckBox getCheckBox() {
        return mSwitch;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
    }
}
