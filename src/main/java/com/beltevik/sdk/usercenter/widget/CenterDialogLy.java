/*
 * Builds a centred single-choice dialog. Builder collects the title, items, cancel flag and
 * listener, then create() sets the content view and backs the ListView with an inline adapter that
 * reads the builder's items field on each call. Each row shows SexDialogBean.getSex() as its text
 * and shows a check mark when isDisPlayImage() is true. A tap closes the dialog and reports only
 * the position, so the caller decides which item becomes the current one and marks it the next
 * time it builds the list.
 */
package com.beltevik.sdk.usercenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevik.sdk.modle.SexDialogBean;
import com.ilongyuan.sdk.common.R;

import java.util.ArrayList;

/**
 * A single choice in the middle of the screen: a title, the items (the current one with a check
 * mark), and a cancel button if wanted.
 */
public class CenterDialogLy extends Dialog {

    /**
     * Private, so a dialog is made only through Builder.create(), always with the centre-dialog
     * style.
     */
    private CenterDialogLy(Context context) {
        super(context, R.style.ilong_center_dialog);
    }

    /**
     * Same shape as the bottom sheet's listener but a separate type, so one implementation cannot
     * be passed to both builders.
     */
    public interface OnBottomDialogItemClickListener {
        void onItemClick(int position);
    }

    public static class Builder {
        private final Context context;
        /**
         * A string resource id that create() always passes to the title view's setText.
         */
        private int title;
        private boolean hasCancelBtn;
        /**
         * Starts empty, so a dialog built without setItemLists shows no rows.
         */
        private ArrayList<SexDialogBean> items = new ArrayList<>();
        private OnBottomDialogItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isHasCancelBtn(boolean hasCancelBtn) {
            this.hasCancelBtn = hasCancelBtn;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        /**
         * Kept as given; neither this method nor create() copies the list.
         */
        public Builder setItemLists(ArrayList<SexDialogBean> items) {
            this.items = items;
            return this;
        }

        public Builder setListener(OnBottomDialogItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** The dialog, not shown yet. A tap on an item closes it, then tells the listener. */
        public CenterDialogLy create() {
            final CenterDialogLy dialog = new CenterDialogLy(context);
            dialog.setContentView(R.layout.ilong_center_dialog);
            ((TextView) dialog.findViewById(R.id.center_dialog_title)).setText(title);
            ListView list = dialog.findViewById(R.id.center_dialog_list);
            list.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // Reads the builder's field on every call, so the count follows whatever list
                    // the builder holds at that moment.
                    return items.size();
                }

                @Override
                public Object getItem(int position) {
                    return items.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // The position also serves as the row id, which is the id the item click
                    // listener receives.
                    return position;
                }

                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    // Reuses a recycled row when the ListView offers one and inflates the layout
                    // only when none is given.
                    if (view == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.ilong_center_dialog_item, parent, false);
                    }
                    ((TextView) view.findViewById(R.id.center_dialog_item_text)).setText(items.get(position).getSex());
                    // INVISIBLE rather than GONE keeps the check mark's space, so every row's text
                    // lines up whether or not that row is checked.
                    view.findViewById(R.id.center_dialog_item_check)
                            .setVisibility(items.get(position).isDisPlayImage() ? View.VISIBLE : View.INVISIBLE);
                    return view;
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismisses before the listener runs, so the dialog is already closing when
                    // the caller handles the choice.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            View cancel = dialog.findViewById(R.id.center_dialog_cancel);
            // With the button hidden, the dialog can still be closed by picking an item or by the
            // dialog's own cancel behaviour.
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
