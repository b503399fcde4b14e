// Stand-in for AndroidPicker 1.5 (cn.qqtheme.framework): only the members this app calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Month, day, hour (0-23) and minute wheels, the MONTH_DAY + HOUR_24 modes this app uses; submit
 * reports the values shown, a date before the range start being moved up to it.
 */
public class DateTimePicker extends WheelPicker {
    public static final int MONTH_DAY = 2;
    public static final int HOUR_24 = 3;

    private int startMonth = 1, startDay = 1;
    private int[] selected = {1, 1, 0, 0};
    private OnMonthDayTimePickListener onDateTimePickListener;
    private NumberPicker month, day, hour, minute;

    /**
     * dateMode and timeMode are ignored. The wheels are always month, day, hour and minute,
     * whereas the library's DateTimePicker chooses its wheels from these modes.
     */
    public DateTimePicker(Activity activity, int dateMode, int timeMode) {
        super(activity);
    }

    public void setDateRangeStart(int month, int day) {
        startMonth = month;
        startDay = day;
    }

    public void setSelectedItem(int month, int day, int hour, int minute) {
        selected = new int[]{month, day, hour, minute};
    }

    public void setOnDateTimePickListener(OnMonthDayTimePickListener listener) {
        onDateTimePickListener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        month = addWheel(row, startMonth, 12, selected[0]);
        day = addWheel(row, 1, 31, selected[1]);
        hour = addWheel(row, 0, 23, selected[2]);
        minute = addWheel(row, 0, 59, selected[3]);
        NumberPicker.OnValueChangeListener monthLength = (wheel, oldValue, newValue) -> day.setMaxValue(daysIn(month.getValue()));
        month.setOnValueChangedListener(monthLength);
        monthLength.onValueChange(null, 0, 0);
    }

    @Override
    protected void onSubmit() {
        int m = month.getValue(), d = Math.min(day.getValue(), daysIn(m));
        // The day wheel is not narrowed, so a start of 3/15 with 3/02 shown reports day 15.
        if (m == startMonth && d < startDay) d = startDay;
        if (onDateTimePickListener != null) {
            onDateTimePickListener.onDateTimePicked(twoDigits(m), twoDigits(d), twoDigits(hour.getValue()), twoDigits(minute.getValue()));
        }
    }

    private static int daysIn(int month) {
        return DatePicker.daysIn(Calendar.getInstance().get(Calendar.YEAR), month);
    }

    public interface OnMonthDayTimePickListener {
        void onDateTimePicked(String month, String day, String hour, String minute);
    }
}
