// Stand-in for AndroidPicker 1.5 (cn.qqtheme.framework): only the members this app calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/** Year, month and day wheels; submit reports the date shown, kept within the range. */
public class DatePicker extends WheelPicker {
    private int[] start = {1900, 1, 1}, end = {2100, 12, 31}, selected;
    private OnYearMonthDayPickListener onDatePickListener;
    private NumberPicker year, month, day;

    public DatePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        selected = new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
    }

    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
    }

    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
    }

    public void setSelectedItem(int year, int month, int day) {
        selected = new int[]{year, month, day};
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        onDatePickListener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        // The month and day wheels always span 1-12 and 1-31, so a date outside the range can be
        // shown; it is moved to the range start or end only at submit, whereas the library's
        // DatePicker narrows these wheels to the range. With start 2000-06-15, a shown 2000-03-10
        // gives key 20000310, which is below 20000615, so 2000-06-15 is reported.
        year = addWheel(row, start[0], end[0], selected[0]);
        month = addWheel(row, 1, 12, selected[1]);
        day = addWheel(row, 1, 31, selected[2]);
        NumberPicker.OnValueChangeListener monthLength = (wheel, oldValue, newValue) ->
                day.setMaxValue(daysIn(year.getValue(), month.getValue()));
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        monthLength.onValueChange(null, 0, 0);
    }

    @Override
    protected void onSubmit() {
        int[] date = {year.getValue(), month.getValue(), Math.min(day.getValue(), daysIn(year.getValue(), month.getValue()))};
        if (key(date) < key(start)) date = start;
        if (key(date) > key(end)) date = end;
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(String.valueOf(date[0]), twoDigits(date[1]), twoDigits(date[2]));
        }
    }

    private static int key(int[] date) {
        return date[0] * 10000 + date[1] * 100 + date[2];
    }

    static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
