/*
 * Lists the account's devices and lets the user remove one. onCreateView sets up a RecyclerView
 * over mDevices with an inline adapter and starts loadDevices; a good response replaces mDevices
 * and refreshes the list. Each row's delete button sends deleteDevice with that device's id. A
 * successful answer reloads the whole list rather than dropping the row locally. A progress dialog
 * covers the load but not the delete.
 */
package com.beltevik.sdk.usercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.holder.CenteDeviceItemHolder;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.beltevik.sdk.usercenter.model.CenterDeviceModel;
import com.dalnovo.utils.LoadingDialogHelper;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The devices the account signed in on (home row 4040), one CenteDeviceItemHolder each: this
 * device is marked, any other can be removed (signed out there).
 */
public class MyDevicesFragment extends BaseFragment {
    /**
     * The adapter reads this list directly; it is only replaced as a whole, after a parsed
     * response, and then followed by notifyDataSetChanged.
     */
    private final List<CenterDeviceModel> mDevices = new ArrayList<>();
    private RecyclerView.Adapter<CenteDeviceItemHolder> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_user_center_home, container, false);
        RecyclerView list = view.findViewById(R.id.rv_center_home);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new RecyclerView.Adapter<CenteDeviceItemHolder>() {
            @Override
            public CenteDeviceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CenteDeviceItemHolder(R.layout.ilong_center_device_item, parent, viewType);
            }

            @Override
            public void onBindViewHolder(CenteDeviceItemHolder holder, int position) {
                // Captured as final, so the click deletes the device bound here. Each bind sets a
                // new listener that replaces the one from the holder's previous row.
                final CenterDeviceModel device = mDevices.get(position);
                holder.refreshData(device, position);
                holder.btnDelDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(device);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mDevices.size();
            }
        };
        list.setAdapter(mAdapter);
        // Runs every time the view is created, so coming back to this page from the back stack
        // fetches the list again.
        loadDevices();
        return view;
    }

    private void loadDevices() {
        LoadingDialogHelper.startProgressDialog(mActivity);
        LySdkUserApi.getDeviceList(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                // A null result leaves the list as it was.
                String data = NetworkUtils.getReturnData(mActivity, response);
                if (data != null) {
                    mDevices.clear();
                    // The data is a JSON array of CenterDeviceModel. Clearing first keeps a reload
                    // from appending the same devices again.
                    mDevices.addAll(JSON.parseArray(data, CenterDeviceModel.class));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void delete(CenterDeviceModel device) {
        LySdkUserApi.deleteDevice(device.getId(), new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                // Only a successful answer triggers the reload; a refused one leaves the list
                // unchanged.
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    loadDevices();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(R.string.center_item_devices);
        // Set on each resume because all pages share the host's one title bar, which the page
        // shown before may have changed.
        setBackIconVisiable(true);
    }
}
