/*
 * Settings date picker that uses its own layout and unpadded spinner items, and can select a year
 * by value before setting month and day by position.
 */
package com.branobex.main.common.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SpinnerAdapter;

import com.branobex.R;
import com.branobex.util.LogUtil;

/**
 * 설정 전용
 */
public class SettingDateSpinnerGroup extends DateSpinnerGroup {

    public SettingDateSpinnerGroup(Context context) {
        super(context);
    }

    public SettingDateSpinnerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingDateSpinnerGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflate(Context context) {
        LayoutInflater infService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infService.inflate(R.layout.date_spinner_group_setting, this, true);
        this.spinnerViewResourceId = R.layout.item_spinner_view_nopadding;
        this.dropdownViewResourceId = R.layout.item_spinner_dropdown;
    }

    /**
     * Scans the year adapter for an item whose text parses to the given year, selects it without
     * animation, then rebuilds the month list, which resets the month to its label. Items that do
     * not parse, such as the year label, throw and are logged and skipped. If no item matches, the
     * year stays as it was. Month and day are then set as positions through the two-argument
     * setBirthday.
     */
    public void setBirthday(int year, int month, int day) {
        // 연도 선택
        SpinnerAdapter adapter = yearSpinner.getAdapter();
        int count = adapter.getCount();
        String yearValueofPosition;
        for (int i=0; i<count; i++) {
            try {
                yearValueofPosition = String.valueOf(adapter.getItem(i));
                if ("선택".equals(yearValueofPosition)) {
                    continue;
                }
                if (year == Integer.parseInt(yearValueofPosition)) {
                    yearSpinner.setSelection(i, false);
                    initMonth(monthSpinner); // 연도 선택 후 월 재설정
                    break;
                }
            } catch (Exception e) {
                LogUtil.log(getClass(), "setBirthday", "년도 선택 오류. year=" + year + " VS " + adapter.getItem(i), e);
                continue;
            }
        }

        // 월,일 선택
        setBirthday(month, day);
    }
}
