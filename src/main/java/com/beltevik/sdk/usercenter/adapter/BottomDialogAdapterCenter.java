/*
 * Shows a list of strings as rows of ilong_bottom_dialog_item, each row's centred text view set to
 * the string at its position. getCount, getItem and getView all read the same list passed to the
 * constructor, so the rows follow it as it stands.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;

import java.util.List;

/**
 * The rows of a bottom dialog: one centred text each.
 */
public class BottomDialogAdapterCenter extends BaseAdapter {
    private final Context context;
    private final List<String> items;

    public BottomDialogAdapterCenter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes if items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only gets new text; a null one is inflated with
        // attachToRoot false, since the AdapterView adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ilong_bottom_dialog_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.bottom_dialog_item_tv)).setText(items.get(position));
        return convertView;
    }
}
