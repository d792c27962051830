/*
 * Backs a RecyclerView list of wallet rows made from UserCenterModel items. Callers add items with
 * addData or addDatas, and RecyclerView reads each model's type through getItemViewType to choose
 * one of three layouts in onCreateViewHolder. A CenterMoneyItemHolder then draws each row from its
 * raw item.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ilongyuan.sdk.common.R;
import com.dalnovo.adapter.holder.BaseHolder;
import com.beltevik.sdk.usercenter.adapter.holder.CenterMoneyItemHolder;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import androidx.recyclerview.widget.RecyclerView;
import com.beltevik.util.LogUtil;

import java.util.ArrayList;

/**
 * 钱包Adapter
 */
public class CenterMoneyAdapter extends RecyclerView.Adapter<BaseHolder> {
    private Context context;
    /**
     * Rows in display order; positions here are the adapter positions.
     */
    private ArrayList<Object> datas = new ArrayList<>();

    public CenterMoneyAdapter(Context context) {
        this.context = context;
    }

    /**
     * 增加普通数据类型
     *
     * @param object
     */
    public void addData(Object object) {
        // Null items are ignored, and the new row is appended and notified at size minus one.
        if (object != null) {
            if (datas != null) {
                // The cast throws ClassCastException for any item that is not a UserCenterModel,
                // so such an item never reaches datas.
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
        // Every item must be a UserCenterModel; its type becomes the viewType handed to
        // onCreateViewHolder.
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
        int viewId = 0;
        // Only types 3005, 3004 and 3008 have layouts here. Any other type leaves viewId at 0 and
        // returns null, which RecyclerView does not accept.
        if (viewType == 3005) {
            // 空白距离
            viewId = R.layout.ilong_center_home_item_intervel;
        }else if (viewType == 3004) {
            // 普通item
            viewId = R.layout.ilong_center_home_item_normal;
        }else if (viewType == 3008) {
            // 普通item（无标题）
            viewId = R.layout.ilong_center_home_item_line;
        }

        if (viewId != 0) {
            return new CenterMoneyItemHolder(viewId, parent, viewType);
        }

        return null;
    }
}
