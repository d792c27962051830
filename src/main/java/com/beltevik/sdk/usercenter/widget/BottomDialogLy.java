/*
 * Builder collects the settings, then create() sets the content view, pins the window to the
 * bottom at full width, fills a height-capped MaxListView with the items and wires up the taps.
 * The title, items and cancel flag are read once in create(). The listener field is read only when
 * a row is tapped, so a setListener call on the same builder after create() still takes effect.
 */
package com.beltevik.sdk.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beltevik.sdk.usercenter.adapter.BottomDialogAdapterCenter;
import com.ilongyuan.sdk.common.R;

import java.util.ArrayList;
import java.util.List;

/** A choice sheet at the bottom of the screen: a title, the items, and a cancel button if wanted. */
public class BottomDialogLy extends Dialog {

    /**
     * Private, so a sheet is made only through Builder.create(), always with the bottom-dialog
     * style.
     */
    private BottomDialogLy(Context context) {
        super(context, R.style.ilong_center_bottom_dialog);
    }

    public interface OnBottomDialogItemClickListener {
        void onItemClick(int position);
    }

    public static class Builder {
        private final Context context;
        /**
         * A string resource id; 0, the default, hides the title view in create().
         */
        private int title;
        private boolean hasCancelBtn;
        /**
         * Starts empty, so calling create() without setItemLists gives a sheet with no rows.
         */
        private List<String> items = new ArrayList<>();
        private OnBottomDialogItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder isHasCancelBtn(boolean hasCancelBtn) {
            this.hasCancelBtn = hasCancelBtn;
            return this;
        }

        /**
         * Stores the caller's list as is; this method makes no copy.
         */
        public Builder setItemLists(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setListener(OnBottomDialogItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** The sheet, not shown yet. A tap on an item closes it, then tells the listener. */
        public BottomDialogLy create() {
            final BottomDialogLy dialog = new BottomDialogLy(context);
            dialog.setContentView(R.layout.ilong_bottom_dialog);
            Window window = dialog.getWindow();
            // Bottom gravity with a MATCH_PARENT width and a WRAP_CONTENT height makes the window
            // span the screen's width and rise only as tall as its content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvTitle = dialog.findViewById(R.id.bottom_dialog_title);
            if (title != 0) {
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            MaxListView list = dialog.findViewById(R.id.bottom_dialog_list);
            // Caps the list at half the screen's height, so on a 2000 px tall display it is at
            // most 1000 px; more rows scroll inside it.
            list.setListViewHeight(0.5f);
            list.setAdapter(new BottomDialogAdapterCenter(context, items));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismisses first, so the sheet is closed before the listener runs, for
                    // example before the listener opens another dialog.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            View cancel = dialog.findViewById(R.id.bottom_dialog_cancel);
            // GONE removes the button without leaving space; its click listener is set either way.
            cancel.setVisibility(hasCancelBtn ? View.VISIBLE : View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
