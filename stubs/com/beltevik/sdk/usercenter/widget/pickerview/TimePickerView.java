// Stands in for the picker library's date/time picker (not served by any registry): wheels for
// year, month, day, hour, minute and second (those the type asks for), kept within a date range,
// on the platform's NumberPicker. Only the members the SDK calls.
package com.beltevik.sdk.usercenter.widget.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private TimePickerView(Builder builder) {
        this.builder = builder;
        selected.setTimeInMillis((builder.date != null ? builder.date : Calendar.getInstance()).getTimeInMillis());
    }

    /** Opens the picker at the date set (or the one picked last). */
    public void show() {
        final PickerDialog picker = new PickerDialog(builder.context, builder.style);
        for (int i = 0; i < 6; i++) {
            wheels[i] = null;
            if (builder.type[i]) {
                wheels[i] = picker.addWheel(builder.labels[i], builder.style.contentSize);
                final int field = i;
                wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker wheel, int oldVal, int newVal) {
                        set(field, newVal);
                        refresh();
                    }
                });
            }
        }
        refresh();
        picker.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dialog.dismiss();
                for (int i = 0; i < 6; i++) {
                    if (wheels[i] != null) {
                        set(i, wheels[i].getValue());
                    }
                }
                refresh();
                if (builder.listener != null) {
                    // The view argument is always null here; the library passes the view that was
                    // clicked.
                    builder.listener.onTimeSelect(selected.getTime(), null);
                }
            }
        });
        picker.dialog.show();
    }

    private void set(int i, int value) {
        if (FIELDS[i] == Calendar.MONTH) {
            value--;
        }
        if (FIELDS[i] == Calendar.YEAR || FIELDS[i] == Calendar.MONTH) {
            // keeps the day within the new month
            int day = selected.get(Calendar.DAY_OF_MONTH);
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(FIELDS[i], value);
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            selected.set(FIELDS[i], value);
        }
    }

    /** Clamps the date to the range and sets each wheel's bounds and value from it. */
    private void refresh() {
        if (builder.start != null && selected.before(builder.start)) {
            selected.setTimeInMillis(builder.start.getTimeInMillis());
        }
        if (builder.end != null && selected.after(builder.end)) {
            selected.setTimeInMillis(builder.end.getTimeInMillis());
        }
        boolean atStart = builder.start != null, atEnd = builder.end != null;
        for (int i = 0; i < 6; i++) {
            int min = selected.getActualMinimum(FIELDS[i]);
            int max = selected.getActualMaximum(FIELDS[i]);
            if (i == 0) {
                min = atStart ? builder.start.get(Calendar.YEAR) : 1900;
                max = atEnd ? builder.end.get(Calendar.YEAR) : 2100;
            } else {
                if (atStart) {
                    min = builder.start.get(FIELDS[i]);
                }
                if (atEnd) {
                    max = builder.end.get(FIELDS[i]);
                }
            }
            int value = selected.get(FIELDS[i]);
            atStart = atStart && value == builder.start.get(FIELDS[i]);
            atEnd = atEnd && value == builder.end.get(FIELDS[i]);
            int offset = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            if (wheels[i] != null) {
                wheels[i].setMinValue(min + offset);
                wheels[i].setMaxValue(max + offset);
                wheels[i].setValue(value + offset);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private final PickerDialog.Style style = new PickerDialog.Style();
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};
        private Calendar date, start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second have a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Labels beside the wheels either way here. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** The colour over the screen behind the picker. */
        public Builder setBackgroundId(int color) {
            style.backgroundId = color;
            return this;
        }

        public Builder setSubmitText(String text) {
            style.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            style.cancelText = text;
            return this;
        }

        public Builder setDividerColor(int color) {
            style.dividerColor = color;
            return this;
        }

        /** The buttons' text size (sp). */
        public Builder setSubCalSize(int size) {
            style.subCalSize = size;
            return this;
        }

        public Builder setSubmitColor(int color) {
            style.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            style.cancelColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            style.titleBgColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            style.bgColor = color;
            return this;
        }

        /** The wheels' text size (sp). */
        public Builder setContentSize(int size) {
            style.contentSize = size;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            style.outSideCancelable = cancelable;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
