package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;

/** The notice shown to a minor at login. */
public class ChildDialog extends Dialog {
    public ChildDialog(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setPadding(40, 40, 40, 40);
        text.setText(R.string.child_dialog_tips);
        setContentView(text);
    }
}
