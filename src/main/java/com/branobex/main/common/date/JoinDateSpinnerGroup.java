/*
 * Sign-up date picker whose setBirthday locks the month and day once both are set.
 */
package com.branobex.main.common.date;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 가입 전용
 */
public class JoinDateSpinnerGroup extends DateSpinnerGroup {

    public JoinDateSpinnerGroup(Context context) {
        super(context);
    }

    public JoinDateSpinnerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoinDateSpinnerGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBirthday(int month, int day) {
        super.setBirthday(month, day);
        // Position 0 is the label, so locking happens only when a real month and day were given;
        // disabled spinners also make initMonth and initDay skip rebuilds.
        if (month != 0 && day != 0) {
            // 생일을 설정한 경우 월, 일은 수정 불가능
            monthSpinner.setEnabled(false);
            daySpinner.setEnabled(false);
        }
    }
}
