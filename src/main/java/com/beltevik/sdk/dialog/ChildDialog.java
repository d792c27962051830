package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ilongyuan.sdk.common.R;

/** The notice shown to a minor: the play-time rules; the button closes it. */
public class ChildDialog extends Dialog {
    public ChildDialog(Context context) {
        super(context, R.style.dialogStyle);
        setContentView(R.layout.ilong_dialog_child);
        findViewById(R.id.ilong_child_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
