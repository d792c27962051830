/*
 * A builder collects a title, a list of pay type labels and a click listener, then create inflates
 * them into a full-width dialog anchored to the bottom of the screen. Tapping a row passes its
 * position in the label list to the listener and dismisses the dialog. setTitle and setPayTypes
 * must be called before create, which reads them once. The listener is read only at tap time, so
 * it must be set before the first tap.
 */
package com.beltevik.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.usercenter.adapter.BottomDialogAdapterCenter;
import com.beltevik.sdk.usercenter.widget.MaxListView;

import java.util.List;

public class PayTypeDialog extends Dialog {

    public PayTypeDialog(Context context, int theme) {
        super(context, theme);
    }


    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public static class PayTypeDialogBuilder {
        private Context context;
        private String title;
        private ItemClickListener itemClickListener;
        private List<String> payTypes;

        public PayTypeDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title from resource
         */
        public PayTypeDialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public PayTypeDialog create() {

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PayTypeDialog dialog = new PayTypeDialog(context, R.style.BottomDialogLy);
            View dialogContainer = LayoutInflater.from(context).inflate(R.layout.dialog_pay_type_popup, null);
            dialog.setContentView(dialogContainer);

            ViewGroup.LayoutParams dialogParams = dialogContainer.getLayoutParams();
            // Stretches the content to the full screen width in pixels, read when create runs.
            dialogParams.width = context.getResources().getDisplayMetrics().widthPixels;
            dialogContainer.setLayoutParams(dialogParams);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
            // A tap outside, the close icon and any row selection all dismiss the dialog.
            dialog.setCanceledOnTouchOutside(true);

            TextView dialogTitle = (TextView) dialogContainer.findViewById(R.id.dialog_pay_type_popup_tv);
            dialogTitle.setText(title);
            dialogTitle.setVisibility(View.VISIBLE);

            View dialogClose = dialogContainer.findViewById(R.id.dialog_pay_type_popup_close_iv);
            dialogClose.setVisibility(View.VISIBLE);
            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            MaxListView dialogContent = (MaxListView) dialogContainer.findViewById(R.id.dialog_pay_type_popup_lv);
            dialogContent.setListViewHeight(0.4f);
            // The adapter gets the label list as it is when create runs, so later setPayTypes
            // calls do not change this dialog.
            dialogContent.setAdapter(new BottomDialogAdapterCenter(context, payTypes));
            dialogContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position is the row index, e.g. 1 for the second label; a null listener
                    // throws here.
                    itemClickListener.onItemClick(i);
                    dialog.dismiss();
                }
            });

            return dialog;
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setPayTypes(List<String> payTypes) {
            this.payTypes = payTypes;
        }
    }
}
