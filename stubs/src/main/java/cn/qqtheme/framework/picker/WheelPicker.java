// Stand-in for AndroidPicker 1.5 (cn.qqtheme.framework): only the members this app calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * What all pickers share: show() opens a plain AlertDialog with a row of NumberPickers; its
 * positive (submit) button calls the subclass's listener with the values shown. Colour and text
 * size setters are accepted and not applied.
 */
public abstract class WheelPicker {
    protected final Activity activity;
    private CharSequence titleText, submitText = "确定", cancelText = "取消";
    private int paddingX, paddingY;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setSubmitText(CharSequence submitText) {
        this.submitText = submitText;
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
    }

    /** In dp, left and right then top and bottom of the row of wheels. */
    public void setContentPadding(int leftAndRight, int topAndBottom) {
        paddingX = leftAndRight;
        paddingY = topAndBottom;
    }

    public void setTitleTextColor(int color) {
    }

    public void setTitleTextSize(int size) {
    }

    public void setSubmitTextColor(int color) {
    }

    public void setSubmitTextSize(int size) {
    }

    public void setCancelTextColor(int color) {
    }

    public void setCancelTextSize(int size) {
    }

    public void setTextColor(int color) {
    }

    public void setPressedTextColor(int color) {
    }

    public void setTextSize(int size) {
    }

    public void setTopLineColor(int color) {
    }

    public void setDividerColor(int color) {
    }

    public void show() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        float density = activity.getResources().getDisplayMetrics().density;
        row.setPadding(Math.round(paddingX * density), Math.round(paddingY * density), Math.round(paddingX * density), Math.round(paddingY * density));
        makeWheels(row);
        new AlertDialog.Builder(activity).setTitle(titleText).setView(row)
                .setPositiveButton(submitText, (dialog, which) -> onSubmit())
                .setNegativeButton(cancelText, null)
                .show();
    }

    /** Adds this picker's wheels to the row. */
    protected abstract void makeWheels(LinearLayout row);

    /** Reads the wheels and calls the listener, if one is set. */
    protected abstract void onSubmit();

    /** A wheel of the numbers min..max, showing value (kept within the range). */
    protected NumberPicker addWheel(LinearLayout row, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
        row.addView(wheel);
        return wheel;
    }

    /** Makes the wheel show these names, at index (kept within the list); an empty list shows one blank. */
    protected static void setNames(NumberPicker wheel, String[] names, int index) {
        if (names.length == 0) names = new String[]{""};
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.max(0, Math.min(names.length - 1, index)));
    }

    /** Two digits at least, as the listeners receive numbers. */
    protected static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
