/*
 * Builds the row list each time the view is created, in a fixed order, leaving rows out by region
 * and e-mail config, and hands it to CenterSafeSettingAdapter. A click maps the position back to a
 * row id through the same mRows list. loadSafeHome() fetches the bound state, stores it in
 * mSafeHome and IlongSDK.mSafeHomeModel, and refreshes the adapter. Each page opened from here
 * gets a callback that ends in mChanged, which forwards to the listener.
 */
package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.enums.TypeState;
import com.beltevik.sdk.i.ILongNomalCallback;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.CenterSafeSettingAdapter;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.model.SafeHomeModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.sdk.usercenter.widget.ItemClickSupport;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The safety settings (home row 4007): safe phone (2001), real name (2002, not overseas), e-mail
 * (2003, when setEMailConfig is OPEN) and pay password (2005), each with its state; what is bound
 * comes from getSafeSettingHome.
 * A change made on a page opened from here reaches OnSettingChange.
 */
@SuppressLint("ValidFragment")
public class CenterSafeSettingFragment extends BaseFragment {
    private final OnSettingChangeListener mListener;
    private CenterSafeSettingAdapter mAdapter;
    /**
     * Click positions index into this list, so its order must match what was passed to addDatas.
     */
    private ArrayList<Object> mRows;
    /**
     * Null until a getSafeSettingHome response parses; it is kept by the fragment, so a recreated
     * view can show it at once.
     */
    private SafeHomeModel mSafeHome;

    public CenterSafeSettingFragment(OnSettingChangeListener listener) {
        mListener = listener;
    }

    public interface OnSettingChangeListener {
        void OnSettingChange();
    }

    /** Tells the home page, for the pages that change a setting. */
    private final ILongNomalCallback mChanged = new ILongNomalCallback() {
        @Override
        public void onBack() {
            if (mListener != null) {
                mListener.OnSettingChange();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_user_center_home, container, false);
        RecyclerView list = view.findViewById(R.id.rv_center_home);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CenterSafeSettingAdapter(mActivity);
        list.setAdapter(mAdapter);

        mRows = new ArrayList<>();
        // Row ids are the cases of clickItem(); a row added without a matching case does nothing
        // when clicked.
        mRows.add(row(2001, R.string.center_safe_phone));
        if (!Constant.Is_Overseas) {
            mRows.add(row(2002, R.string.dialog_notice_title));
        }
        if (IlongSDK.getInstance().getEMailConfig() == TypeState.OPEN) {
            mRows.add(row(2003, R.string.center_safe_email));
        }
        UserCenterModel payPass = row(2005, R.string.center_pay_pass_title);
        // The pay-password info comes from the user detail here, not from the safe-home response.
        payPass.setInfo(CenterPayPassFragment.payPasswordInfo(mActivity));
        mRows.add(payPass);
        mAdapter.addDatas(mRows);
        // Shows state loaded earlier while the new request below is still pending.
        if (mSafeHome != null) {
            mAdapter.refreshAllData(mSafeHome);
        }

        ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, View v, int position) {
                // Each row added above is a UserCenterModel, so the cast holds for every position.
                clickItem(((UserCenterModel) mRows.get(position)).getId());
            }
        });
        // Runs on every view creation, so the bound state is fetched again each time the page is
        // shown anew.
        loadSafeHome();
        return view;
    }

    private UserCenterModel row(int id, int name) {
        UserCenterModel row = new UserCenterModel();
        row.setId(id);
        row.setName(getString(name));
        return row;
    }

    private void clickItem(int id) {
        switch (id) {
            case 2001:
                jumpNextFragmentWithData(new CenterSafePhoneFragment(new CenterSafePhoneFragment.OnBindPhoneBackListener() {
                    @Override
                    public void OnBindPhoneBack() {
                        mChanged.onBack();
                    }
                }), CenterSafePhoneFragment.class.getName(), mSafeHome != null && mSafeHome.isBindMobile());
                break;
            case 2002:
                // the real-name form, until the account is verified
                if (!"1".equals(IlongSDK.mUserInfo.getVerify())) {
                    UserCardDialog dialog = new UserCardDialog(mActivity);
                    dialog.setVerify_inf(new UserCardDialog.VerifyUserID() {
                        @Override
                        public void onFailed(String msg) {
                        }

                        @Override
                        public void onSuccess() {
                            // Redraws from mSafeHome as last loaded; nothing is requested again
                            // here.
                            if (mSafeHome != null) {
                                mAdapter.refreshAllData(mSafeHome);
                            }
                            mChanged.onBack();
                        }
                    });
                    dialog.show();
                }
                break;
            case 2003:
                jumpNextFragment(new CenterSafeEmailFragment(mChanged), CenterSafeEmailFragment.class.getName());
                break;
            case 2005:
                jumpNextFragment(new CenterPayPassFragment(mChanged), CenterPayPassFragment.class.getName());
                break;
            default:
                break;
        }
    }

    private void loadSafeHome() {
        // A failed request leaves the rows with the state they already had.
        LySdkUserApi.getSafeSettingHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
            }

            @Override
            public void onResponse(String response) {
                String data = NetworkUtils.getReturnData(mActivity, response);
                // When getReturnData gives null, mSafeHome and the rows stay as they were.
                if (data != null) {
                    mSafeHome = JSON.parseObject(data, SafeHomeModel.class);
                    // signed in with a phone: nothing to bind, as on the home page
                    if (IlongSDK.getInstance().hasPhone()) {
                        mSafeHome.setBindMobile(true);
                    }
                    // Shared so that the phone bind page's bound() can mark the phone as bound.
                    IlongSDK.mSafeHomeModel = mSafeHome;
                    mAdapter.refreshAllData(mSafeHome);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(R.string.center_item_safe);
        setBackIconVisiable(true);
    }
}
