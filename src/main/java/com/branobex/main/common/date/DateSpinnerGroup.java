/*
 * Builds a year-month-day picker from three spinners whose first item is a text label, so position
 * n of the month and day spinners holds the value n. Construction inflates the layout, then wires
 * the listeners and fills each spinner; subclasses change the layout and item resources by
 * overriding inflate. Touch flags separate user picks from programmatic selections: a touched year
 * rebuilds months and days, and a touched month rebuilds days. The day count follows the selected
 * month and year, and the getters parse the selected text, returning null while a label is shown.
 */
package com.branobex.main.common.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.branobex.R;
import com.branobex.main.join.DataChangeListener;
import com.branobex.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public abstract class DateSpinnerGroup extends RelativeLayout {

    protected Spinner yearSpinner;
    protected Spinner monthSpinner;
    protected Spinner daySpinner;
    /**
     * Captured once at construction, so the year list and isSelectedCurrentYear use the year at
     * the time the view was built.
     */
    protected final Calendar today = Calendar.getInstance();
    private DataChangeListener listener;
    /**
     * Set by the touch listeners and cleared by the next selection callback; selections made by
     * setAdapter or setSelection leave the flags false, so those selections do not reset the
     * dependent spinners.
     */
    private boolean yearSpinnerTouch = false;
    private boolean monthSpinnerTouch = false;

    /**
     * Item layouts handed to every ArrayAdapter; they are assigned inside inflate, which runs
     * before initControl fills the spinners.
     */
    protected int spinnerViewResourceId;
    protected int dropdownViewResourceId;

    public DateSpinnerGroup(Context context) {
        super(context);
        // inflate must run first because initControl looks up the spinners in the inflated layout.
        inflate(context);
        initControl();
    }

    public DateSpinnerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
        initControl();
    }

    public DateSpinnerGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
        initControl();
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }

    protected void initControl() {
        yearSpinner = findViewById(R.id.dateYearSpinner);
        monthSpinner = findViewById(R.id.dateMonthSpinner);
        daySpinner = findViewById(R.id.dateDaySpinner);

        // Returning false leaves the event to the spinner, so it still opens its dropdown; the
        // flag only marks the selection callback that follows as user-driven.
        yearSpinner.setOnTouchListener((v, event) -> {
            v.requestFocus();
            v.performClick();
            yearSpinnerTouch = true;
            return false;
        });
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before the month and day lists are rebuilt.
                if (listener != null) {
                    listener.onChanged(yearSpinner);
                }
                if (yearSpinnerTouch) {
                    initMonth(monthSpinner); // 월 초기화
                    initDay(daySpinner); // 일 초기화
                }
                yearSpinnerTouch = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.log(getClass(), "onItemSelected", "month 변경 인지. 변경값 : " + parent.getItemAtPosition(position) + ", 사용자 터치 여부=" + monthSpinnerTouch);
                // Rebuilding days lets the day count follow the newly picked month; for example,
                // month 2 of a leap year gives 29 days plus the label.
                if (monthSpinnerTouch) {
                    initDay(daySpinner); // 일 초기화
                }
                // The flag is cleared even when no rebuild happened, so one touch triggers at most
                // one rebuild; here the listener runs after the day list is rebuilt.
                monthSpinnerTouch = false;
                if (listener != null) {
                    listener.onChanged(monthSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        monthSpinner.setOnTouchListener((v, event) -> {
            v.requestFocus();
            v.performClick();
            monthSpinnerTouch = true;
            return false;
        });

        daySpinner.setOnTouchListener((v, event) -> {
            v.requestFocus();
            v.performClick();
            return false;
        });
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onChanged(daySpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 각 스피너 별 값 초기화
        initYear(yearSpinner);
        // Month before day: initDay reads the current month, which is the label at this point, so
        // the first day list has 30 days plus the label.
        initMonth(monthSpinner);
        initDay(daySpinner);
    }

    /**
     * The layout is attached to this group as its children, so findViewById on this group finds
     * the spinners.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void inflate(Context context) {
        LayoutInflater infService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infService.inflate(R.layout.date_spinner_group_join, this, true);
        spinnerViewResourceId = R.layout.item_spinner_view;
        dropdownViewResourceId = R.layout.item_spinner_dropdown;
    }

    /**
     * Arguments are spinner positions, so 0 selects the label and n selects month n or day n. The
     * day list is rebuilt for the new month before the day is set because initDay resets the
     * selection to the label; e.g. month 2 with no year picked gives days 1 to 29.
     */
    public void setBirthday(int month, int day) {
        monthSpinner.setSelection(month, false);
        initDay(daySpinner); // 일을 재조합 해야 한다.
        daySpinner.setSelection(day, false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 공통 함수
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 년도 초기화. 1900 ~ 현재년도
     */
    protected void initYear(Spinner spinner) {
        // Index 0 is the label and the years follow newest first down to 1900, so the list has
        // (current year minus 1898) entries.
        List list = new ArrayList();
        list.add("년");

        int before = 1900;
        int thisYear = today.get(Calendar.YEAR);
        while (thisYear >= before) {
            list.add(String.valueOf(thisYear--));
        }

        initSpinnerData(spinner, list);
    }

    /**
     * 월 데이터
     */
    protected void initMonth(Spinner spinner) {
        // A disabled spinner keeps its list and selection, so a locked month survives later year
        // changes.
        if (!monthSpinner.isEnabled()) {
            return;
        }
        List list = new ArrayList();
        list.add("월");
        for (int i = 1; i <= 12; i++) {
            list.add(String.valueOf(i));
        }
        initSpinnerData(spinner, list);
    }

    protected void initDay(Spinner spinner) {
        if (!daySpinner.isEnabled()) {
            return;
        }
        List list = new ArrayList();
        list.add("일");
                // 선택된 월의 최대 일자까지 처리
        int maxDate = getMaxDay(getMonth());
        for (int i = 1; i <= maxDate; i++) {
            list.add(String.valueOf(i));
        }

        initSpinnerData(spinner, list);
    }

    protected void initSpinnerData(Spinner spinner, List data) {
        // Setting the adapter and then position 0 leaves the label selected, so every rebuild
        // clears the previous pick.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), spinnerViewResourceId, data);
        arrayAdapter.setDropDownViewResource(dropdownViewResourceId);
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // getter
    ///////////////////////////////////////////////////////////////////////////
    public Integer getYear() {
        return getValue(yearSpinner);
    }

    public Integer getMonth() {
        return getValue(monthSpinner);
    }

    public Integer getDay() {
        return getValue(daySpinner);
    }

    private Integer getValue(Spinner spinner) {
        try {
            // Label items and an empty selection fail to parse; the exception is swallowed and
            // null returned, so callers must treat null as "not chosen".
            return Integer.parseInt(String.valueOf(spinner.getSelectedItem()));
        } catch (Exception e) {

        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // util
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 해당 달의 최대 일자 수
     * @param month 해당 월
     */
    protected int getMaxDay(Integer month) {
        // null means the month label is selected.
        if (month == null) {
            return 30;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;

            case 4:
            case 6:
            case 9:
            case 11:
                return 30;

            // February gets 29 days in a leap year, or while no year is picked, else 28.
            case 2:
                Integer year = getYear();
                // GregorianCalendar applies the century rule, so 1900 gives 28 and 2000 gives 29.
                return year == null || new GregorianCalendar().isLeapYear(year) ? 29 : 28;
        }
        // Reached only for numbers outside 1 to 12.
        return 31;
    }

    protected boolean isSelectedCurrentYear() {
        Integer year = getYear();
        // No year chosen counts as not the current year.
        if (year == null) {
            return false;
        }
        return today.get(Calendar.YEAR) == year.intValue();
    }

    @Override
    public String toString() {
        // Unselected spinners contribute their label text, joined by ". " separators.
        String ret = "";
        ret += yearSpinner.getSelectedItem() + ". ";
        ret += monthSpinner.getSelectedItem() + ". ";
        ret += daySpinner.getSelectedItem();
        return ret;
    }
}
