/*
 * Binds one row of a vertical user-center list. The constructor finds only the views that the
 * row's viewType uses, and refreshData fills them by the model's type, so both must match for the
 * needed views to exist. Type 3011 is laid out and filled like 3006, with name, info and icon.
 * Avatar and change-account taps go to the ItemClickListener given through setItemClickListener.
 */
package com.beltevik.sdk.usercenter.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;
import com.dalnovo.adapter.holder.BaseHolder;
import com.beltevik.sdk.usercenter.helper.GlideUtils;
import com.beltevik.sdk.usercenter.model.UserCenterModel;

public class CenterHomeItemHolderVertical extends BaseHolder<UserCenterModel> {

    private TextView tvName;
    private TextView tvInfo;
    private ImageView ivImg;
    private TextView change;
    private Context mContext;
    private Button btnChangeAccount;

    public CenterHomeItemHolderVertical(int resource, ViewGroup root, int viewType) {
        super(resource, root, viewType);
        mContext = itemView.getContext();

        // Views not looked up for a type stay null. 3010 has only the change view, while 3001,
        // 3003 and 3007 have only the name.
        switch (viewType) {
            case 3001:
            case 3003:
            case 3007:
                tvName = (TextView) itemView.findViewById(R.id.center_item_name);
                break;
            case 3002:
                tvName = (TextView) itemView.findViewById(R.id.center_item_name);
                tvInfo = (TextView) itemView.findViewById(R.id.center_item_info);
                ivImg = (ImageView) itemView.findViewById(R.id.center_item_img);
                btnChangeAccount = (Button) itemView.findViewById(R.id.ilong_userCenter_changeAccount);
                break;
            case 3004:
            case 3006:
            case 3011:
                tvName = (TextView) itemView.findViewById(R.id.center_item_name);
                tvInfo = (TextView) itemView.findViewById(R.id.center_item_info);
                ivImg = (ImageView) itemView.findViewById(R.id.center_item_img);
                break;
            case 3009:
                tvName = (TextView) itemView.findViewById(R.id.center_item_name);
                tvInfo = (TextView) itemView.findViewById(R.id.center_item_info);
                break;
            case 3010:
                change = (TextView) itemView.findViewById(R.id.change);
                break;
        }
    }

    @Override
    public void refreshData(UserCenterModel data, int position) {
        super.refreshData(data, position);

        // Missing text is replaced by "" in the model itself, so setText never gets null and later
        // reads of the item see the blank too.
        if (data.getInfo() == null) {
            data.setInfo("");
        }
        if (data.getName() == null) {
            data.setName("");
        }

        // Uses the model's type and assumes it equals the viewType the holder was built with,
        // since that decided which views exist.
        switch (data.getType()) {
            case 3002:
                tvName.setText(data.getName());
                tvInfo.setText(data.getInfo());

                // URLs starting with "http" load remotely. Any other value, null included, goes to
                // the local loader.
                if (data.getImgUrl() != null && data.getImgUrl().startsWith("http")) {
                    GlideUtils.LoadDefaultOpinionCircleCornerImage(mContext, data.getImgUrl(), ivImg);
                } else {
                    GlideUtils.LoadDefaultOpinionLocalCircleCornerImage(mContext, data.getImgUrl(), ivImg);
                }

                // The handlers are reattached on every bind and read clickListener only when
                // tapped. They need setItemClickListener to have been called by then, or the field
                // is null.
                ivImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.clickAvatar();
                    }
                });

                btnChangeAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.clickChangeAccount();
                    }
                });
                break;

            case 3006:
            // 3011 shares this branch with 3006: name, info and an icon from a resource id.
            case 3011:
                tvName.setText(data.getName());
                tvInfo.setText(data.getInfo());
                ivImg.setImageResource(data.getIconId());
                break;

            // The info view exists for 3004 but is not written here, so it keeps its layout text.
            case 3004:
                tvName.setText(data.getName());
                ivImg.setImageResource(data.getIconId());
                break;

            case 3001:
            case 3003:
            case 3007:
                tvName.setText(data.getName());
                break;

            case 3009:
                tvName.setText(data.getName());
                tvInfo.setText(data.getInfo());
                break;

            // Only a tap handler is set, and it reports a change-account request.
            case 3010:
                change.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clickListener.clickChangeAccount();
                    }
                });
                break;

            // Types not listed leave the row untouched.
            default:
                break;
        }
    }

    /**
     * Null until setItemClickListener runs. All of this holder's handlers share it.
     */
    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void clickAvatar();

        void clickChangeAccount();
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
