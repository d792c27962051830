/*
 * Binds a UserCenterModel's name and info to the two text views of a row. Both views are found
 * once per holder in the constructor and are set again on each bind; CenterOrderDetailItemHolder
 * reuses this with its own layout.
 */
package com.beltevik.sdk.usercenter.adapter.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.dalnovo.adapter.holder.BaseHolder;
import com.ilongyuan.sdk.common.R;

/** A row of the safety settings: what (name) and its state (info: the phone, "" when set, or unset). */
public class CenterSafeSettingItemHolder extends BaseHolder<UserCenterModel> {
    private TextView tvName;
    private TextView tvInfo;

    public CenterSafeSettingItemHolder(int resource, ViewGroup root, int viewType) {
        super(resource, root, viewType);
        tvName = (TextView) itemView.findViewById(R.id.center_item_name);
        tvInfo = (TextView) itemView.findViewById(R.id.center_item_info);
    }

    @Override
    public void refreshData(UserCenterModel data, int position) {
        super.refreshData(data, position);
        tvName.setText(data.getName());
        // Null info becomes "", clearing any text left from the row this view was last bound to.
        tvInfo.setText(data.getInfo() == null ? "" : data.getInfo());
    }
}
