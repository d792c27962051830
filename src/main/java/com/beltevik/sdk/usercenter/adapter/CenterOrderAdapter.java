/*
 * Backs a RecyclerView list of order rows made from CenterOrderModel items. Callers add rows with
 * addData or addDatas, and every row is built with the same order-item layout and drawn by a
 * CenterOrderItemHolder.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ilongyuan.sdk.common.R;
import com.dalnovo.adapter.holder.BaseHolder;
import com.beltevik.sdk.usercenter.adapter.holder.CenterOrderItemHolder;
import com.beltevik.sdk.usercenter.model.CenterOrderModel;
import androidx.recyclerview.widget.RecyclerView;
import com.beltevik.util.LogUtil;

import java.util.ArrayList;

/**
 * 订单Adapter
 */
public class CenterOrderAdapter extends RecyclerView.Adapter<BaseHolder> {
    private Context context;
    /**
     * Rows in display order; positions here are the adapter positions.
     */
    private ArrayList<Object> datas = new ArrayList<>();


    public CenterOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * 增加普通数据类型
     *
     * @param object
     */
    public void addData(Object object) {
        // Null items are ignored, and each new row is appended and notified at its end position.
        if (object != null) {
            if (datas != null) {
                // The cast throws ClassCastException for anything that is not a CenterOrderModel,
                // so only that type is stored; addDatas makes no such check.
                CenterOrderModel data = (CenterOrderModel) object;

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
        // Puts the batch before existing rows in its own order; [C] plus [A, B] gives [A, B, C].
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
     * 绑定数据
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // The holder gets the raw item and position and fills its own views.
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
        // getItemViewType is not overridden, so RecyclerView's default gives every position type
        // 0, and this layout is used for all rows.
        int viewId = 0;

            // 普通item
          viewId = R.layout.ilong_center_order_item;

        if (viewId != 0) {
            return new CenterOrderItemHolder(viewId, parent, viewType);
        }

        return null;
    }
}
