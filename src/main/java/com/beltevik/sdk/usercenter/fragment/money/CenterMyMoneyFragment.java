/*
 * Shows the wallet as four fixed rows built in onCreateView: a spacer, the balance, a divider line
 * and the pay password row. The balance row's info is filled in later by loadBalance, which
 * fetches the user center home data and writes money divided by 100 with the dragon-coin unit.
 * Tapping the pay password row opens CenterPayPassFragment; the other rows do nothing. When the
 * page is destroyed while the activity is not finishing, it calls the listener given to the
 * constructor.
 */
package com.beltevik.sdk.usercenter.fragment.money;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.beltevik.sdk.helper.ThemeUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.CenterMoneyAdapter;
import com.beltevik.sdk.usercenter.fragment.safeSetting.CenterPayPassFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.model.CenterHomeData;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.sdk.usercenter.widget.ItemClickSupport;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The wallet (home row 4003): the balance (money/100 dragon coins) and the pay password the balance
 * pays with. Leaving it (OnMyMoneyBack) lets the home page reload.
 */
@SuppressLint("ValidFragment")
public class CenterMyMoneyFragment extends BaseFragment {
    /**
     * Row ids that the click handler tells rows apart by; only ID_PAY_PASS leads anywhere.
     */
    private static final int ID_BALANCE = 5001;
    private static final int ID_PAY_PASS = 5002;

    /**
     * May be null; then leaving the page notifies nobody.
     */
    private final OnMyMoneyBackListener mListener;
    private CenterMoneyAdapter mAdapter;
    /**
     * Kept so that the asynchronous balance response can set its info on the same object the
     * adapter shows.
     */
    private UserCenterModel mBalance;

    public CenterMyMoneyFragment(OnMyMoneyBackListener listener) {
        mListener = listener;
    }

    public interface OnMyMoneyBackListener {
        void OnMyMoneyBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_user_center_home, container, false);
        RecyclerView list = view.findViewById(R.id.rv_center_home);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CenterMoneyAdapter(mActivity);
        list.setAdapter(mAdapter);

        // Click positions are looked up in this list, so it must hold the rows in the order they
        // are handed to the adapter.
        final ArrayList<Object> rows = new ArrayList<>();
        UserCenterModel space = new UserCenterModel();
        space.setType(3005);
        rows.add(space);
        mBalance = new UserCenterModel();
        mBalance.setId(ID_BALANCE);
        mBalance.setType(3004);
        mBalance.setName(getString(R.string.center_money_balance));
        mBalance.setIconId(ThemeUtil.getThemeResourceId(mActivity, R.attr.sdk_center_item_money));
        rows.add(mBalance);
        UserCenterModel line = new UserCenterModel();
        line.setType(3008);
        rows.add(line);
        UserCenterModel payPass = new UserCenterModel();
        payPass.setId(ID_PAY_PASS);
        payPass.setType(3004);
        payPass.setName(getString(R.string.center_pay_pass_title));
        payPass.setIconId(ThemeUtil.getThemeResourceId(mActivity, R.attr.sdk_center_item_password));
        // The pay password state is read once per view. Popping back from CenterPayPassFragment
        // recreates the view, so the state is read again then.
        payPass.setInfo(CenterPayPassFragment.payPasswordInfo(mActivity));
        rows.add(payPass);
        mAdapter.addDatas(rows);

        ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, View v, int position) {
                if (((UserCenterModel) rows.get(position)).getId() == ID_PAY_PASS) {
                    jumpNextFragment(new CenterPayPassFragment(null), CenterPayPassFragment.class.getName());
                }
            }
        });
        // Runs on every view creation, so the balance is fetched again after coming back from the
        // pay password page.
        loadBalance();
        return view;
    }

    private void loadBalance() {
        LySdkUserApi.getUserCenterHome(new IHttpCallback() {
            // A failed request leaves the balance's info empty, with no toast and no progress
            // dialog to stop.
            @Override
            public void onFail(IOException e) {
            }

            @Override
            public void onResponse(String response) {
                String data = NetworkUtils.getReturnData(mActivity, response);
                if (data != null) {
                    CenterHomeData home = JSON.parseObject(data, CenterHomeData.class);
                    // money is a whole-number string of hundredths, and integer division drops the
                    // rest. For example, "250" becomes 250 / 100 = 2, shown as "2", two spaces,
                    // then the unit.
                    mBalance.setInfo(Integer.parseInt(home.getMoney()) / 100 + "  " + CommonStrings.dragonCoin);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(R.string.center_money_title);
        setBackIconVisiable(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // left for the home page (not closed with the whole user center)
        if (mListener != null && !mActivity.isFinishing()) {
            mListener.OnMyMoneyBack();
        }
    }
}
