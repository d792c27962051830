/*
 * Feeds the list of ticket categories to a ListView, reusing recycled rows and resolving layout
 * and view ids by name through ResUtil at each bind.
 */
package com.dalnovo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;

import java.util.List;

/**
 * ListView adapter of the ticket categories: the rows of the help list (item_lv_help), each
 * showing a category's text; the last row has no divider.
 */
public class TicketListadapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Held by reference and read on every call, so changes to the caller's list show once the
     * adapter is told the data changed.
     */
    private final List<TicketModle> datas;

    public TicketListadapter(Activity activity, List<TicketModle> datas) {
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "item_lv_help"), parent, false);
        }
        ((TextView) convertView.findViewById(ResUtil.getId(activity, "tv_issuename")))
                .setText(datas.get(position).getQuest_id_text());
        // Only the final row hides its divider; with three rows, position 2 gets GONE while 0 and
        // 1 are set back to VISIBLE, which recycled rows need.
        convertView.findViewById(ResUtil.getId(activity, "view"))
                .setVisibility(position == datas.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
