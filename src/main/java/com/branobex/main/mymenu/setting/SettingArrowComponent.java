/*
 * Builds a settings row from a title, a value and a value-visibility flag given as XML attributes,
 * and inflates the setting_arrow layout into itself. The attributes must be read before the layout
 * is inflated, because inflateLayout copies them into the child views. The value TextView is kept
 * so callers can change the value text after construction.
 */
package com.branobex.main.mymenu.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.R;

public class SettingArrowComponent extends RelativeLayout {

	private String mTitle = "";
	private String mValue = "";
	/**
	 * The value is shown when the attribute is absent, because getBoolean below also defaults to
	 * true.
	 */
	private boolean mIsValueVisible = true;
	private TextView mValueView = null;

	public SettingArrowComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		getStyleAttributes(context, attrs);
		inflateLayout();
	}

	public SettingArrowComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getStyleAttributes(context, attrs);
		inflateLayout();
	}

	/**
	 * A missing string attribute yields null.
	 */
	private void getStyleAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingArrowComponent);
		mTitle = typedArray.getString(R.styleable.SettingArrowComponent_sac_title);
		mValue = typedArray.getString(R.styleable.SettingArrowComponent_sac_value);
		mIsValueVisible = typedArray.getBoolean(R.styleable.SettingArrowComponent_sac_valueVisible, true);
		// The TypedArray goes back to the framework pool only after its values have been copied
		// into fields.
		typedArray.recycle();
	}

	private void inflateLayout() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.setting_arrow, null);

		// 설정 제목
		TextView titleView = view.findViewById(R.id.setting_title);
		if (titleView != null) {
			titleView.setText(mTitle);
		}

		// 설정값
		mValueView = view.findViewById(R.id.setting_value);
		// A hidden value uses INVISIBLE rather than GONE, so the row keeps the value's space and
		// its layout does not shift.
		if (mValueView != null && !mIsValueVisible) {
			mValueView.setVisibility(View.INVISIBLE);
		} else {
			mValueView.setText(mValue);
		}

		addView(view);
	}

	/**
	 * 설정값 View 반환
	 */
	public TextView getValueView() {
		// SettingFragment uses this view to write the version text into the app info row.
		return mValueView;
	}

}
