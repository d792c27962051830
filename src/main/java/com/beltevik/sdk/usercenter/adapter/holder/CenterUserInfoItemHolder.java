package com.beltevik.sdk.usercenter.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;
import com.dalnovo.adapter.holder.BaseHolder;
import com.beltevik.sdk.usercenter.model.UserCenterModel;

/**
 * User info row. Only types 3004 and 3006 have name and info views, and for other types they stay
 * null.
 */
public class CenterUserInfoItemHolder extends BaseHolder<UserCenterModel> {

	private TextView tvName;
	private TextView tvInfo;
	private ImageView ivImg;
	private Context mContext;

	public CenterUserInfoItemHolder(int resource, ViewGroup root, int viewType) {
		super(resource, root, viewType);
		mContext = itemView.getContext();

		boolean init = (viewType == 3006);
		init |= (viewType == 3004);

		if (init) {
			tvName = (TextView) itemView.findViewById(R.id.center_item_name);
			tvInfo = (TextView) itemView.findViewById(R.id.center_item_info);
		}
	}

	@Override
	public void refreshData(UserCenterModel data, int position) {
		super.refreshData(data, position);

		if (data.getInfo() == null) {
			data.setInfo("");
		}
		if (data.getName() == null) {
			data.setName("");
		}

		// This must check the same types as the constructor, or it will reach views that were
		// never looked up.
		boolean init = (data.getType() == 3004);
		init |= (data.getType() == 3006);

		if (init) {
			tvName.setText(data.getName());
			tvInfo.setText(data.getInfo());

			String screenShut = mContext.getString(R.string.center_userinfo_screenshut);
			// If the name matches this string resource, ignoring outer spaces, the name is
			// centered horizontally, and otherwise not (a recycled holder may have had it). The
			// cast needs the name view's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvName.getLayoutParams();
			if (screenShut.trim().equals(data.getName().trim())) {
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else {
				layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			tvName.setLayoutParams(layoutParams);

		}
	}
}
