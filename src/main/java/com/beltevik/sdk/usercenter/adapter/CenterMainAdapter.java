/*
 * Backs a RecyclerView list of user-center home rows. Callers fill the one datas list with addData
 * or addDatas, then RecyclerView calls getItemViewType, onCreateViewHolder and onBindViewHolder to
 * build and draw each row. The refresh and update methods later rewrite matching rows in place and
 * notify the list. getItemViewType and every update method cast each item to UserCenterModel, so
 * no other type may be added. A row's type picks its layout, while its id picks which update
 * method changes it, and setItemClickListener must run before holders are created to reach them.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.message.CommonStrings;
import com.dalnovo.adapter.holder.BaseHolder;
import com.beltevik.sdk.usercenter.adapter.holder.CenterHomeItemHolder;
import com.beltevik.sdk.usercenter.model.CenterHomeData;
import com.beltevik.sdk.usercenter.model.SafeHomeModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import androidx.recyclerview.widget.RecyclerView;
import com.beltevik.util.LogUtil;

import java.util.ArrayList;

/**
 * 用户中心首页Adapter
 */
public class CenterMainAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Held only so refreshIfAllSetData can read the unset text resource.
     */
    private Context context;
    /**
     * Rows in display order; an index here is the adapter position RecyclerView passes back.
     */
    private ArrayList<Object> datas = new ArrayList<>();
    /**
     * Null until setItemClickListener is called, and read only in onCreateViewHolder.
     */
    private CenterHomeItemHolder.ItemClickListener clickListener;


    public CenterMainAdapter(Context context) {
        this.context = context;
    }

    /**
     * 增加普通数据类型
     *
     * @param object
     */
    public void addData(Object object) {
        // Null items are dropped with no notify. The new row goes at the end, so its position is
        // size minus one: the third item added lands at 2.
        if (object != null) {
            if (datas != null) {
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
        // Puts the whole batch ahead of the current rows and keeps its order, so [C] plus [A, B]
        // becomes [A, B, C]. A full refresh follows because every old row has shifted.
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
        // Throws ClassCastException for any item that is not a UserCenterModel; the model's type
        // becomes the viewType that onCreateViewHolder receives.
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
        // The holder gets the raw item and its position and fills its own views, so all per-type
        // binding lives in the holder.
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
        // Zero means no layout matched. Any viewType not listed below keeps it at 0 and makes the
        // method return null, which RecyclerView does not accept, so every row's type must be one
        // of these.
        int viewId = 0;
        if (viewType == 3001) {
            // 首页消息
            viewId = R.layout.ilong_center_home_item_tip;
        } else if (viewType == 3002) {
            // 中间用户头像
            viewId = R.layout.ilong_center_home_item_image;
        } else if (viewType == 3003) {
            // 标题
            viewId = R.layout.ilong_center_home_item_title;
        } else if (viewType == 3005) {
            // 空白距离
            viewId = R.layout.ilong_center_home_item_intervel;
        } else if (viewType == 3004) {
            // 普通item
            viewId = R.layout.ilong_center_home_item_normal_land;
        }else if (viewType == 3008) {
            // 普通item（无标题）
            viewId = R.layout.ilong_center_home_item_line;
        } else if (viewType == 3006) {
            // 带文字item
            viewId = R.layout.ilong_center_home_item_normal_text_land;
        } else if (viewType == 3007) {
            // 退出
            viewId = R.layout.ilong_center_home_item_back;
        } else if (viewType == 3009) {
            // 标题
            viewId = R.layout.ilong_center_home_item_title_tip;
        }  else if (viewType == 3010) {
            // 切换账号
            viewId = R.layout.ilong_center_change_account;
        }

        BaseHolder baseHolder;

        if (viewId != 0) {
            baseHolder = new CenterHomeItemHolder(viewId, parent, viewType);
            // Only type 3002 holders get the listener, and only the value held right now; a later
            // setItemClickListener does not reach holders already created.
            if (viewType == 3002){
                ((CenterHomeItemHolder)baseHolder).setItemClickListener(clickListener);
            }

            return baseHolder;
        }

        return null;
    }

    /**
     * 刷新所有手机，邮箱，密保设置
     *
     * @param safeHomeModel
     */
    public void refreshIfAllSetData(SafeHomeModel safeHomeModel) {
        try {
            for (Object object : datas) {
                UserCenterModel userCenterModel = (UserCenterModel) object;
                // The id 4007 row shows the unset text only when question, email and mobile are
                // all unbound and the verify value is not "1"; any one of them set clears it to
                // "". Because && short-circuits, getVerify is only called once the first three
                // checks find nothing bound.
                if (userCenterModel.getId() == 4007) {
                    // 安全分
                    userCenterModel.setInfo((!safeHomeModel.isBindQuestion() &&
                            !safeHomeModel.isBindEmail() &&
                            !safeHomeModel.isBindMobile() &&
                            !IlongSDK.mUserInfo.getVerify().equals("1")) ? context.getString(R.string.text_unsetting) : "");
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }


        // Redraws every row even though only the 4007 row can change here.
        notifyDataSetChanged();
    }

    /**
     * 设置item点击事件
     *
     * @param clickListener
     */
    public void setItemClickListener(CenterHomeItemHolder.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 更新龙渊币item
     */
    public void updateBelteVikBi(CenterHomeData centerHomeData) {
        // Stays 0 if no row has id 4003, so row 0 gets the change notice; if several rows match,
        // the last one's index is used.
        int beltevikBiItemPositon = 0;
        for (int i = 0; i < datas.size(); i++) {
            UserCenterModel userCenterModel = (UserCenterModel) datas.get(i);
            if (userCenterModel.getId() == 4003) {
                // A null model or an empty money string leaves the row's old text, but the row is
                // still notified.
                if (centerHomeData != null && !TextUtils.isEmpty(centerHomeData.getMoney())) {
                    // The money string is parsed as a whole number and divided with integer
                    // division, so "12345" shows as 123 followed by the coin label. A non-numeric
                    // string throws NumberFormatException out of this method.
                    userCenterModel.setInfo(
                            Integer.parseInt(centerHomeData.getMoney()) / 100 + "  " + CommonStrings.dragonCoin);
                }

                beltevikBiItemPositon = i;
            }
        }

        notifyItemChanged(beltevikBiItemPositon);
    }

    /**
     * 更新用户名item
     *
     * @param userName
     * @param showName
     */
    public void updateUserName(String userName, String showName,int times,OnUpdateNameBackListener listener) {
        // Uses the same index rule as the coin update: 0 when no row has id 4001, otherwise the
        // last match.
        int indexName = 0;
        for (int i = 0; i < datas.size(); i++) {
            UserCenterModel userCenterModel = (UserCenterModel) datas.get(i);
            if (userCenterModel.getId() == 4001) {
                // Both names must be non-empty for the row to change; a single non-empty name is
                // not applied.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(showName)) {
                    userCenterModel.setName(userName);
                    userCenterModel.setInfo(showName);
                }else {
                    // If either name is empty, the row keeps its old text and the listener gets
                    // the count of tries so far, this one included, so listener must be non-null
                    // whenever that can happen.
                    times++;
                    listener.OnUpdateNameBack(times);
                }
                indexName = i;
            }
        }
        notifyItemChanged(indexName);

    }
    /**
     * Callback that updateUserName uses only in its empty-name branch.
     */
    public  interface OnUpdateNameBackListener{
        void OnUpdateNameBack(int times);
    }

    /**
     * 更新头像
     * @param path
     */
    public void uplateAvatar(String path) {
        // The id 4001 row holds the avatar path as well as the names, so this method and
        // updateUserName change the same row; the index falls back to 0 when no row matches.
        int indexAvatar = 0;
        for (int i = 0; i < datas.size(); i++) {
            UserCenterModel userCenterModel = (UserCenterModel) datas.get(i);
            if (userCenterModel.getId() == 4001) {
                // The path is stored as given, with no check for null or empty.
                userCenterModel.setImgUrl(path);
                indexAvatar = i;
            }
        }
        notifyItemChanged(indexAvatar);
    }


}
