// Stands in for the picker library's linked-options picker (not served by any registry): two wheels,
// the second listing the options under the first's choice, on the platform's NumberPicker. Only the
// members the SDK calls.
package com.beltevik.sdk.usercenter.widget.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.beltevik.sdk.usercenter.widget.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final Builder builder;
    private List<T> options1 = Collections.emptyList();
    private List<? extends List<?>> options2;
    /** The choice of each level (a third level has no wheel here: it stays as set). */
    private final int[] selected = new int[3];
    private final NumberPicker[] wheels = new NumberPicker[2];

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        System.arraycopy(builder.selectOptions, 0, selected, 0, 3);
    }

    /** Two linked levels: options2Items.get(i) are the choices under options1Items.get(i). */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        options1 = options1Items;
        options2 = options2Items;
    }

    public void show() {
        final PickerDialog picker = new PickerDialog(builder.context, builder.style);
        for (int i = 0; i < 2; i++) {
            wheels[i] = picker.addWheel("", builder.style.contentSize);
            wheels[i].setWrapSelectorWheel(builder.cyclic[i]);
            final int level = i;
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker wheel, int oldVal, int newVal) {
                    selected[level] = newVal;
                    if (level == 0) {
                        selected[1] = 0;
                    }
                    refresh();
                }
            });
        }
        refresh();
        picker.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dialog.dismiss();
                for (int i = 0; i < 2; i++) {
                    if (wheels[i].getVisibility() == View.VISIBLE) {
                        selected[i] = wheels[i].getValue();
                    }
                }
                if (builder.listener != null) {
                    // The view argument is always null here; the library passes the view that was
                    // clicked.
                    builder.listener.onOptionsSelect(selected[0], selected[1], selected[2], null);
                }
            }
        });
        picker.dialog.show();
    }

    /** The choices of each level under the current selection; a level without any is hidden. */
    private void refresh() {
        List<?> level = options1;
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                level = options2 == null || selected[0] >= options2.size() ? null : options2.get(selected[0]);
            }
            NumberPicker wheel = wheels[i];
            if (level == null || level.isEmpty()) {
                wheel.setVisibility(View.GONE);
                selected[i] = 0;
                continue;
            }
            selected[i] = Math.min(selected[i], level.size() - 1);
            String[] names = new String[level.size()];
            for (int k = 0; k < names.length; k++) {
                Object item = level.get(k);
                names[k] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            }
            wheel.setVisibility(View.VISIBLE);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(names.length - 1);
            wheel.setDisplayedValues(names);
            wheel.setValue(selected[i]);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private final PickerDialog.Style style = new PickerDialog.Style();
        private boolean[] cyclic = {false, false, false};
        private int[] selectOptions = {0, 0, 0};

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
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
        public Builder setContentTextSize(int size) {
            style.contentSize = size;
            return this;
        }

        /** Whether each wheel wraps round. */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            // The third flag has no effect here, because no third wheel is built.
            cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
            return this;
        }

        /** The choice each wheel starts at. */
        public Builder setSelectOptions(int option1, int option2, int option3) {
            selectOptions = new int[]{option1, option2, option3};
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            style.outSideCancelable = cancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
