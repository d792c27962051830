/*
 * Binds a UserCenterModel to a wallet row. The constructor looks up the name, info and icon views
 * only for view type 3004, and refreshData fills them only when the model's type is 3004. Spacer
 * (3005) and line (3008) rows keep their layout untouched.
 */
package com.beltevik.sdk.usercenter.adapter.holder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.dalnovo.adapter.holder.BaseHolder;
import com.ilongyuan.sdk.common.R;

/** A row of the wallet: 3004 shows icon, name and info; 3005 (spacer) and 3008 (line) show nothing. */
public class CenterMoneyItemHolder extends BaseHolder<UserCenterModel> {
    private TextView tvName;
    private TextView tvInfo;
    private ImageView ivImg;

    public CenterMoneyItemHolder(int resource, ViewGroup root, int viewType) {
        super(resource, root, viewType);
        // For any other view type the three fields stay null, so a 3004 model must only be bound
        // to a holder made for view type 3004.
        if (viewType == 3004) {
            tvName = (TextView) itemView.findViewById(R.id.center_item_name);
            tvInfo = (TextView) itemView.findViewById(R.id.center_item_info);
            ivImg = (ImageView) itemView.findViewById(R.id.center_item_img);
        }
    }

    @Override
    public void refreshData(UserCenterModel data, int position) {
        super.refreshData(data, position);
        if (data.getType() == 3004) {
            tvName.setText(data.getName());
            // A null info shows as empty text, so a reused row does not keep the text of the row
            // it showed before.
            tvInfo.setText(data.getInfo() == null ? "" : data.getInfo());
            ivImg.setImageResource(data.getIconId());
        }
    }
}
