/*
 * Lists the account's orders. onCreateView attaches a CenterOrderAdapter and a click handler, then
 * starts loadOrders; a good response replaces mOrders and the adapter's rows. A tap serialises the
 * tapped order back to JSON and passes it as a string argument to CenterOrderDetailFragment, which
 * parses it again.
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
import com.beltevik.sdk.usercenter.adapter.CenterOrderAdapter;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.usercenter.model.CenterOrderModel;
import com.beltevik.sdk.usercenter.widget.ItemClickSupport;
import com.dalnovo.utils.LoadingDialogHelper;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;
import java.util.ArrayList;

/** The account's orders (home row 4005), newest first; a tap opens the order's detail. */
public class CenterMyOrderFragment extends BaseFragment {
    private CenterOrderAdapter mAdapter;
    /**
     * Holds the parsed CenterOrderModel objects by position; the click handler reads the tapped
     * order from here, not from the adapter.
     */
    private final ArrayList<Object> mOrders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_user_center_home, container, false);
        RecyclerView list = view.findViewById(R.id.rv_center_home);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CenterOrderAdapter(mActivity);
        list.setAdapter(mAdapter);
        ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, View v, int position) {
                // The order travels as JSON text because BaseFragment's argument helpers take only
                // a boolean or a String.
                jumpNextFragmentWithData(new CenterOrderDetailFragment(), CenterOrderDetailFragment.class.getName(),
                        JSON.toJSONString(mOrders.get(position)));
            }
        });
        // Runs on every view creation, so coming back from the detail page fetches the list again,
        // under a progress dialog.
        loadOrders();
        return view;
    }

    private void loadOrders() {
        LoadingDialogHelper.startProgressDialog(mActivity);
        LySdkUserApi.getOrderList(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                // A null result leaves both mOrders and the adapter as they were.
                String data = NetworkUtils.getReturnData(mActivity, response);
                if (data != null) {
                    mOrders.clear();
                    mOrders.addAll(JSON.parseArray(data, CenterOrderModel.class));
                    // Cleared before adding, so a reload replaces the rows instead of appending
                    // them after the old ones.
                    mAdapter.clearData();
                    mAdapter.addDatas(mOrders);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(R.string.center_item_order);
        setBackIconVisiable(true);
    }
}
