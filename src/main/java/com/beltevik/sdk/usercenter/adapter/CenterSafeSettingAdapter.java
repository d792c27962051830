/*
 * Backs a RecyclerView list of account-safety rows made from UserCenterModel items. Callers add
 * rows, and every row uses one layout, while its model type is still passed to the
 * CenterSafeSettingItemHolder. refreshAllData then rewrites each row's info text from a
 * SafeHomeModel and the SDK's current user, matched by row id, and redraws the whole list. Rows
 * are not notified one by one, so a single refreshAllData call after the rows are in place updates
 * them all.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.tools.http.Constant;
import com.dalnovo.adapter.holder.BaseHolder;
import com.beltevik.sdk.usercenter.adapter.holder.CenterSafeSettingItemHolder;
import com.beltevik.sdk.usercenter.model.SafeHomeModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import androidx.recyclerview.widget.RecyclerView;
import com.beltevik.util.LogUtil;

import java.util.ArrayList;

/**
 * 安全设置Adapter
 */
public class CenterSafeSettingAdapter extends RecyclerView.Adapter<BaseHolder> {
    private Context context;
    private ArrayList<Object> datas = new ArrayList<>();
    /**
     * Resolved once in the constructor, so the context must be usable at construction; the same
     * string fills every unbound row.
     */
    private String textUnset;

    public CenterSafeSettingAdapter(Context context) {
        this.context = context;

        textUnset = context.getString(R.string.text_unsetting);
    }

    /**
     * 增加普通数据类型
     *
     * @param object
     */
    public void addData(Object object) {
        // Null items are ignored, and each new row is appended and notified at size minus one.
        if (object != null) {
            if (datas != null) {
                // The cast throws ClassCastException for anything that is not a UserCenterModel,
                // which keeps later casts in this class from failing on rows added here.
                UserCenterModel data = (UserCenterModel) object;

                datas.add(object);
                notifyItemInserted(datas.size() - 1);
            }
        }
    }

    /**
     * 在列表头部增加数据
     *
     * @param objects
     */
    public void addDatas(ArrayList<Object> objects) {
        if (objects == null || datas == null || objects.size() == 0) {
            return;
        }
        // Puts the batch ahead of existing rows in its own order; [C] plus [A, B] gives [A, B, C].
        datas.addAll(0, objects);

        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clearData() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取当前item总个数
     *
     * @return
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * 获取当前类型
     *
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The model's type does not change the layout here; it reaches the holder as viewType.
        UserCenterModel userCenterModel = (UserCenterModel) datas.get(position);

        return userCenterModel.getType();
    }


    /**
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.refreshData(this.datas.get(position), position);
    }

    /**
     * 创建holder
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtil.log("viewType=" + viewType);
        // Every viewType gets this same layout, so viewId is never 0 past this point.
        int viewId = 0;

            // 普通item
          viewId = R.layout.ilong_center_safe_setting_item;

        BaseHolder baseHolder=null;

        if (viewId != 0) {
            baseHolder = new CenterSafeSettingItemHolder(viewId, parent, viewType);
        }

            return baseHolder;

    }

    /**
     * 刷新所有手机，邮箱，密保设置
     *
     * @param safeHomeModel
     */
    public void refreshAllData(SafeHomeModel safeHomeModel) {
        try {
            for (Object object : datas) {
                UserCenterModel userCenterModel = (UserCenterModel) object;
                // Ids 2001 to 2004 each set their row's info; rows with any other id keep their
                // text.
                switch (userCenterModel.getId()) {
                    case 2001:
                        // 手机
                        userCenterModel.setInfo((safeHomeModel.isBindMobile()) ? IlongSDK.mUserInfo.getPhone() : textUnset);
                        break;
                    case 2002:
                        // When Constant.Is_Overseas is true, the 2002 row keeps its current text
                        // and the verify value is not read.
                        if (!Constant.Is_Overseas){
                            // 防沉迷
                            userCenterModel.setInfo((IlongSDK.mUserInfo.getVerify().equals("1")) ? "" : textUnset);
                        }
                        break;
                    case 2003:
                        // 邮箱
                        userCenterModel.setInfo((safeHomeModel.isBindEmail()) ? "" : textUnset);
                        break;
                    case 2004:
                        // 密保
                        userCenterModel.setInfo((safeHomeModel.isBindQuestion()) ? "" : textUnset);
                        break;
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }


        // One full redraw covers every row changed in the loop.
        notifyDataSetChanged();
    }
}
