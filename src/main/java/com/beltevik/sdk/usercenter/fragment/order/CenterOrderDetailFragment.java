/*
 * Rebuilds one order from the JSON string in its KEY_DATA argument and shows it as seven
 * name-and-value rows, in a fixed order: number, game, product, amount, channel, status and
 * creation time. The amount, the paid state and the time are formatted by CenterOrderItemHolder's
 * static helpers. Nothing is fetched from the network.
 */
package com.beltevik.sdk.usercenter.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.CenterOrderDetailAdapter;
import com.beltevik.sdk.usercenter.adapter.holder.CenterOrderItemHolder;
import com.beltevik.sdk.usercenter.model.CenterOrderModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.ilongyuan.sdk.common.R;

import java.util.ArrayList;

/** One order of the list (its JSON is the page's data): number, game, product, amount, channel, state, time. */
public class CenterOrderDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_user_center_home, container, false);
        RecyclerView list = view.findViewById(R.id.rv_center_home);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        CenterOrderDetailAdapter adapter = new CenterOrderDetailAdapter(mActivity);
        list.setAdapter(adapter);

        // Needs the argument set by the String form of jumpNextFragmentWithData; a page created
        // any other way has no arguments to read.
        CenterOrderModel order = JSON.parseObject(getArguments().getString(KEY_DATA), CenterOrderModel.class);
        ArrayList<Object> rows = new ArrayList<>();
        rows.add(row(R.string.center_order_no, order.getOutTradeNo()));
        rows.add(row(R.string.center_order_game, order.getGameName()));
        rows.add(row(R.string.center_order_product, order.getProductName()));
        rows.add(row(R.string.center_order_amount, CenterOrderItemHolder.amountText(order)));
        rows.add(row(R.string.center_order_channel, order.getChannel()));
        // Only two states are shown: paid as payment success, and every other state as still in
        // payment.
        rows.add(row(R.string.center_order_status, getString(CenterOrderItemHolder.isPaid(order) ? R.string.payment_success : R.string.order_in_payment)));
        rows.add(row(R.string.center_order_time, CenterOrderItemHolder.timeStampToDate(order.getCreateTime())));
        adapter.addDatas(rows);
        return view;
    }

    /**
     * name is a string resource id resolved here through getString, so rows can only be built
     * while the fragment is attached. info may be null.
     */
    private UserCenterModel row(int name, String info) {
        UserCenterModel row = new UserCenterModel();
        row.setName(getString(name));
        row.setInfo(info);
        return row;
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(R.string.center_order_detail_title);
        setBackIconVisiable(true);
    }
}
