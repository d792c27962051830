/*
 * Shows one string per cell. When secret is on, any text that is not blank becomes a single "*",
 * e.g. "7" becomes "*" while " " stays " ". A divider is shown except when position is -1.
 */
package com.beltevik.sdk.usercenter.adapter.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;
import com.dalnovo.adapter.holder.BaseHolder;

public class CenterPayPassInputHolder extends BaseHolder<String> {

    private Context mContext;
    private TextView tvName;
    private boolean secret;
    private ImageView ivIntervel;

    public CenterPayPassInputHolder(int resource, ViewGroup root, int viewType, boolean secretShow) {
        super(resource, root, viewType);
        mContext = itemView.getContext();
        tvName = (TextView) itemView.findViewById(R.id.ilong_center_tv_pass_input);
        ivIntervel = (ImageView) itemView.findViewById(R.id.ilong_center_tv_pass_intervel);
        this.secret = secretShow;
    }

    @Override
    public void refreshData(String data, int position) {
        super.refreshData(data, position);

        Log.e("TAG", "refreshData: " + position);

        // A null value becomes "", so the cell shows empty and is never masked.
        if (data == null) {
            data = "";
        }

        if (data.trim().length() > 0 && secret) {
            data = "*";
        }

        tvName.setText(data);

        // Both branches set the divider, since a recycled holder may have hidden it.
        if (position == -1) {
            ivIntervel.setVisibility(View.GONE);
        } else {
            ivIntervel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only changes how the next refreshData masks text. The text already shown stays until the
     * holder is bound again.
     */
    public void setSecret(boolean secret) {
        this.secret = secret;
    }
}
