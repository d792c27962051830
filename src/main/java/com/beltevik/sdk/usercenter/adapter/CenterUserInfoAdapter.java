/*
 * Shows a list of user-profile rows in a RecyclerView, with each item cast to UserCenterModel. The
 * model's type picks a layout in onCreateViewHolder, and binding hands the item to the holder's
 * refreshData. addData appends one row and addDatas prepends a batch. refreshAllData then copies
 * fields from a CenterUserInfoModel into the rows, matched by each row's id, and redraws every
 * row.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ilongyuan.sdk.common.R;
import com.dalnovo.adapter.holder.BaseHolder;
import com.beltevik.sdk.usercenter.adapter.holder.CenterUserInfoItemHolder;
import com.beltevik.sdk.usercenter.fragment.userInfo.UserInfoFragment;
import com.beltevik.sdk.usercenter.model.CenterUserInfoModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import androidx.recyclerview.widget.RecyclerView;
import com.beltevik.util.LogUtil;

import java.util.ArrayList;

public class CenterUserInfoAdapter extends RecyclerView.Adapter<BaseHolder> {

    /**
     * Every reader casts each item to UserCenterModel, so an item of another type fails in
     * getItemViewType or refreshAllData with a ClassCastException.
     */
    private ArrayList<Object> datas;

    /**
     * Used only to read the string resources shown for unset profile fields in refreshAllData.
     */
    private Context context;

    public CenterUserInfoAdapter(Context context) {
        datas = new ArrayList<Object>();
        this.context = context;
    }

    /**
     * The cast below runs before the add, so a non-UserCenterModel argument throws and never
     * enters the list. A null argument is ignored. With 3 items, the new one lands at index 3, and
     * only that insertion is announced.
     */
    public void addData(Object objInfo) {
        if (objInfo != null && datas != null) {
            UserCenterModel temp = (UserCenterModel) objInfo;
            datas.add(objInfo);
            notifyItemInserted(datas.size() - 1);
        }
    }

    /**
     * Inserts the whole batch at index 0, ahead of existing rows, then redraws everything. A null
     * or empty batch does nothing.
     */
    public void addDatas(ArrayList<Object> objInfos) {
        if (null != objInfos && null != datas && objInfos.size() != 0) {
            datas.addAll(0, objInfos);
            notifyDataSetChanged();
        }
    }

    public void clearData() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * The row's own type is the view type that onCreateViewHolder maps to a layout.
     */
    @Override
    public int getItemViewType(int position) {
        UserCenterModel userCenterModel = (UserCenterModel) datas.get(position);
        return userCenterModel.getType();
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.refreshData(datas.get(position), position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtil.log("viewType=" + viewType);
        // Only types 3005, 3004, 3008 and 3006 get a layout. For any other type resource stays 0
        // and the method returns null instead of a holder.
        int resource = 0;
        if (viewType == 3005) {
            resource = R.layout.ilong_center_home_item_intervel;
        } else if (viewType == 3004) {
            resource = R.layout.ilong_center_userinfo_item_normal;
        } else if (viewType == 3008) {
            resource = R.layout.ilong_center_home_item_line;
        } else if (viewType == 3006) {
            resource = R.layout.ilong_center_userinfo_item_text_normal;
        }
        if (resource != 0) {
            // All four layouts share one holder class, which looks up name and info views only for
            // types 3004 and 3006.
            return new CenterUserInfoItemHolder(resource, parent, viewType);
        } else {
            return null;
        }
    }

    /**
     * Rows whose id matches none of the cases keep their text. Integer.parseInt can still throw on
     * digit-only text beyond int range, such as "99999999999". That ends the loop early and leaves
     * later rows unchanged, but the redraw below still runs.
     */
    public void refreshAllData(CenterUserInfoModel userInfo) {

        try {
            for (Object data : datas) {
                switch (((UserCenterModel) data).getId()) {
                    case UserInfoFragment.TYPE_NICK:
                        ((UserCenterModel) data).setInfo(userInfo.getNickName());
                        break;
                    case UserInfoFragment.TYPE_USERNAME:
                        ((UserCenterModel) data).setInfo(userInfo.getUserName
                                ());
                        break;
                    case UserInfoFragment.TYPE_UID:
                        ((UserCenterModel) data).setInfo(userInfo.getUid());
                        break;

                    case UserInfoFragment.TYPE_SEX:
                        // A sex value that is empty or not digits gets the same text as 0, and so
                        // does any value other than 1 or 2.
                        int sex = TextUtils.isEmpty(userInfo.getSex()) || !TextUtils.isDigitsOnly(userInfo.getSex())
                                ? 0 : Integer.parseInt(userInfo.getSex());
                        // Worked cases: "1" shows the male text, "2" the female text, and "0",
                        // "5", "" or "x" all show the secret text.
                        if (sex == 0) {
                            ((UserCenterModel) data).setInfo(context.getString(R
                                    .string.sex_secret));
                        } else if (sex == 1) {
                            ((UserCenterModel) data).setInfo(context.getString(R.string.sex_male));
                        } else if (sex == 2) {
                            ((UserCenterModel) data).setInfo(context.getString(R.string
                                    .sex_female));
                        } else {
                            ((UserCenterModel) data).setInfo(context.getString(R
                                    .string.sex_secret));
                        }
                        break;


                    case UserInfoFragment.TYPE_AGE:
                        // The birthday is trimmed before comparing, so " null " also counts as
                        // unset and shows the secret text.
                        if (TextUtils.isEmpty(userInfo.getBirthday()) || "null".equals
                                (userInfo.getBirthday().trim())) {
                            ((UserCenterModel) data).setInfo(context.getString(R.string.sex_secret));
                        } else {
                            ((UserCenterModel) data).setInfo(userInfo.getBirthday());
                        }
                        break;

                    case UserInfoFragment.TYPE_LOCATION:
                        // The single | evaluates both checks. The city is not trimmed, so only an
                        // exact "null" counts as unset. A set city shows the province, a space,
                        // then the city.
                        if (TextUtils.isEmpty(userInfo.getCity()) | "null".equals(userInfo
                                .getCity())) {
                            ((UserCenterModel) data).setInfo(context.getString(R
                                    .string.sex_secret));
                        } else {

                            ((UserCenterModel) data).setInfo(userInfo.getProvince() + " " + userInfo.getCity());
                        }
                        break;

                    case UserInfoFragment.TYPE_LEVEL:
                        ((UserCenterModel) data).setInfo(userInfo.getLevel() + "");
                        break;
                }
            }
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
        // Runs whether or not the loop finished, so rows updated before a parse failure are still
        // redrawn.
        notifyDataSetChanged();
    }
}
