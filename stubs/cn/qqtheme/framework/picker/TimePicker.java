// Stand-in for the absent wheel-picker library cn.qqtheme.framework: a bottom dialog to pick hour and minute,
// with two of Android's NumberPickers between a cancel / submit bar.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

public class TimePicker {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private final Activity activity;
    private boolean useWeight = true;
    private boolean cycleDisable = true;
    private int textSize = 16;
    private int textColor = Color.BLACK;
    private int startHour = 0;
    private int endHour = 23;
    private int topBackgroundColor = Color.WHITE;
    private String hourLabel = "";
    private String minuteLabel = "";
    private int dividerColor = Color.LTGRAY;
    private int labelTextColor = Color.BLACK;
    private String cancelText = "Cancel";
    private int cancelTextSize = 14;
    private int cancelTextColor = Color.BLACK;
    private String submitText = "OK";
    private int submitTextSize = 14;
    private int submitTextColor = Color.BLACK;
    private int selectedHour = 0;
    private int selectedMinute = 0;
    private boolean topLineVisible = true;
    private int topLineColor = Color.LTGRAY;
    private int textPadding = 0;
    private OnTimePickListener listener;

    /** The mode is taken as the caller's 24-hour one: the hours shown are those of the range. */
    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
    }

    public boolean isUseWeight() { return useWeight; }
    public void setUseWeight(boolean useWeight) { this.useWeight = useWeight; }

    /** false lets the wheels run round from the last value to the first. */
    public void setCycleDisable(boolean cycleDisable) { this.cycleDisable = cycleDisable; }

    /** In sp. */
    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }

    public void setTextColor(int textColor) { this.textColor = textColor; }

    /** The minutes of the range's ends are not enforced: every hour offers minutes 0 to 59. */
    public void setRangeStart(int hour, int minute) { startHour = hour; }
    public void setRangeEnd(int hour, int minute) { endHour = hour; }

    public int getTopBackgroundColor() { return topBackgroundColor; }
    public void setTopBackgroundColor(int color) { topBackgroundColor = color; }

    public void setLabel(String hourLabel, String minuteLabel) {
        this.hourLabel = hourLabel;
        this.minuteLabel = minuteLabel;
    }

    /** The line under the wheels. */
    public int getDividerColor() { return dividerColor; }
    public void setDividerColor(int color) { dividerColor = color; }

    public int getLabelTextColor() { return labelTextColor; }
    public void setLabelTextColor(int color) { labelTextColor = color; }

    public String getCancelText() { return cancelText; }
    public void setCancelText(String text) { cancelText = text; }

    /** In sp. */
    public int getCancelTextSize() { return cancelTextSize; }
    public void setCancelTextSize(int size) { cancelTextSize = size; }

    public int getCancelTextColor() { return cancelTextColor; }
    public void setCancelTextColor(int color) { cancelTextColor = color; }

    public String getSubmitText() { return submitText; }
    public void setSubmitText(String text) { submitText = text; }

    /** In sp. */
    public int getSubmitTextSize() { return submitTextSize; }
    public void setSubmitTextSize(int size) { submitTextSize = size; }

    public int getSubmitTextColor() { return submitTextColor; }
    public void setSubmitTextColor(int color) { submitTextColor = color; }

    public void setSelectedItem(int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setTopLineVisible(boolean visible) { topLineVisible = visible; }
    public void setTopLineColor(int color) { topLineColor = color; }

    /** In pixels, on each side of a wheel. */
    public int getTextPadding() { return textPadding; }
    public void setTextPadding(int padding) { textPadding = padding; }

    public void setOnTimePickListener(OnTimePickListener listener) { this.listener = listener; }

    public void show() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        NumberPicker hours = wheel(startHour, endHour, selectedHour);
        NumberPicker minutes = wheel(0, 59, selectedMinute);

        LinearLayout top = new LinearLayout(activity);
        top.setBackgroundColor(topBackgroundColor);
        TextView cancel = button(cancelText, cancelTextSize, cancelTextColor);
        cancel.setOnClickListener(v -> dialog.dismiss());
        TextView submit = button(submitText, submitTextSize, submitTextColor);
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onTimePicked(twoDigits(hours.getValue()), twoDigits(minutes.getValue()));
        });
        top.addView(cancel);
        top.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
        top.addView(submit);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        addWheel(wheels, hours, hourLabel);
        addWheel(wheels, minutes, minuteLabel);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(line(topLineColor, topLineVisible));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(line(dividerColor, true));
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(activity);
        String[] values = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            values[i - min] = twoDigits(i);
        }
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(values);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(!cycleDisable);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setPadding(textPadding, 0, textPadding, 0);
        // Below API 29, NumberPicker has no text color or size setters, so textColor and textSize
        // leave these wheels in the platform's style there. The library draws its own wheels and
        // applies both on any version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    activity.getResources().getDisplayMetrics()));
        }
        return wheel;
    }

    private void addWheel(LinearLayout wheels, NumberPicker wheel, String label) {
        wheels.addView(wheel, useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(activity);
        text.setText(label);
        text.setTextColor(labelTextColor);
        text.setTextSize(textSize);
        wheels.addView(text);
    }

    private TextView button(String text, int size, int color) {
        TextView button = new TextView(activity);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics()));
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        button.setTextSize(size);
        button.setTextColor(color);
        return button;
    }

    private View line(int color, boolean visible) {
        View line = new View(activity);
        line.setBackgroundColor(color);
        line.setVisibility(visible ? View.VISIBLE : View.GONE);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
