/*
 * A two-button message dialog that only its Builder can make. The Builder collects the message,
 * the cancelable flag and each button's string resource and listener; create inflates
 * ilong_custom_dialog into a dialog with the ilong_center_dialog style and wires the buttons. A
 * button whose text is 0 is hidden. Otherwise a click dismisses the dialog and then calls that
 * button's listener with BUTTON_NEGATIVE or BUTTON_POSITIVE.
 */
package com.beltevik.sdk.usercenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;

/** A message with a negative and a positive button; either button closes it, then acts. */
public class CustomDialogLy extends Dialog {

    /**
     * Private, so every dialog comes from Builder.create, which sets the content view that the
     * button lookups need.
     */
    private CustomDialogLy(Context context) {
        super(context, R.style.ilong_center_dialog);
    }

    public static class Builder {
        private final Context context;
        /**
         * The message and both button texts are string resource ids, not literal strings.
         */
        private int message;
        private boolean cancelable = true;
        /**
         * 0, the value of a button text never set, means that button is hidden by create.
         */
        private int negativeText;
        private int positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        /** Whether the back key (or a tap outside) closes it. */
        public Builder setCancel(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /** The dialog, not shown yet. */
        public CustomDialogLy create() {
            final CustomDialogLy dialog = new CustomDialogLy(context);
            dialog.setContentView(R.layout.ilong_custom_dialog);
            // One flag drives both, so setCancel(false) blocks the back key and a tap outside
            // alike.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            ((TextView) dialog.findViewById(R.id.custom_dialog_message)).setText(message);
            button(dialog, R.id.custom_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            button(dialog, R.id.custom_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        private static void button(final CustomDialogLy dialog, int id, int text,
                                   final DialogInterface.OnClickListener listener, final int which) {
            TextView button = dialog.findViewById(id);
            // A hidden button gets no click listener, so a listener passed with text 0 is never
            // called.
            if (text == 0) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener can open
                    // another dialog or page. The listener may be null, and then a click only
                    // closes the dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
