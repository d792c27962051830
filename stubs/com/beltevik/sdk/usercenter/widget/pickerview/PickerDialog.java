// Part of the stand-in for the picker library (not served by any registry): the frame both pickers
// share, a sheet at the bottom of a dimmed screen with cancel and submit buttons over the wheels.
package com.beltevik.sdk.usercenter.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;

class PickerDialog {
    /** The settings both builders share. */
    static class Style {
        String submitText = "OK", cancelText = "Cancel";
        int submitColor = 0xFF057DFF, cancelColor = 0xFF057DFF;
        int titleBgColor = 0xFFF5F5F5, bgColor = 0xFFFFFFFF, dividerColor = 0xFFD5D5D5;
        int backgroundId = 0x66000000;
        int subCalSize = 17, contentSize = 18;
        boolean outSideCancelable = true;
    }

    final Dialog dialog;
    /** The wheels go in here, side by side. */
    final LinearLayout wheels;
    final TextView submit;

    PickerDialog(Context context, Style style) {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(style.backgroundId);
        final boolean outside = style.outSideCancelable;
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outside) {
                    dialog.dismiss();
                }
            }
        });
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(style.bgColor);
        sheet.setClickable(true);
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(style.titleBgColor);
        TextView cancel = button(context, R.id.pickerview_cancel, style.cancelText, style.cancelColor, style.subCalSize);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit = button(context, R.id.pickerview_submit, style.submitText, style.submitColor, style.subCalSize);
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        sheet.addView(bar);
        View divider = new View(context);
        divider.setBackgroundColor(style.dividerColor);
        sheet.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        sheet.addView(wheels);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(style.outSideCancelable);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static TextView button(Context context, int id, String text, int color, int size) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /** A wheel with its label (none if the label is empty) added to the row. */
    NumberPicker addWheel(String label, int textSize) {
        Context context = wheels.getContext();
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker has no setTextSize below API 29, so on those versions the wheels keep the
        // platform's size and the builders' content size changes nothing. The library's own wheels
        // take the size on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    context.getResources().getDisplayMetrics()));
        }
        wheels.addView(wheel);
        if (label != null && !label.isEmpty()) {
            TextView tv = new TextView(context);
            tv.setText(label);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            wheels.addView(tv);
        }
        return wheel;
    }
}
