package com.beltevik.sdk.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.adapter.PayModeListAdapter;
import com.beltevik.sdk.helper.ThemeUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.modle.PayModeInfo;
import com.beltevik.sdk.modle.WxPayConfig;
import com.ilongyuan.sdk.common.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay-mode screen IlongSDK.pay opens with the game's pay bundle. It lists the modes the pack
 * config allows: Alipay, WeChat (wx_config on and WeChat installed), UnionPay (H5), and the balance
 * when the user's money covers the amount. In portrait they are a bottom sheet (PayTypeDialog) where
 * a tap chooses; in landscape a grid (PayModeListAdapter) where a tap marks the mode and the pay
 * button chooses it. The chosen mode goes to PayManager, which creates the order and runs the
 * payment on the game's activity; closing the screen without a choice tells the game onCancel.
 */
public class LyPayActivity extends Activity {

    public interface PayResultListener {
        void onPaySuccess(int payType);

        void onPayFailed(int payType, String message);
    }

    private ArrayList<PayModeInfo> payModes;
    private int selected;
    private boolean chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payModes = payModes();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showGrid();
        } else {
            showSheet();
        }
    }

    private ArrayList<PayModeInfo> payModes() {
        ArrayList<PayModeInfo> modes = new ArrayList<>();
        modes.add(new PayModeInfo(0, getString(R.string.payment_alipay),
                ThemeUtil.getThemeResourceId(this, R.attr.sdk_alipay_ico), false, true));
        WxPayConfig wxConfig = IlongSDK.packInfoModel.getWx_config();
        if (wxConfig != null && wxConfig.getWx_pay() != 0 && wxConfig.getWx_appid() != null
                && !wxConfig.getWx_appid().isEmpty()) {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(this, wxConfig.getWx_appid());
            if (wxApi.isWXAppInstalled() && wxApi.registerApp(wxConfig.getWx_appid())) {
                modes.add(new PayModeInfo(1, getString(R.string.payment_wx),
                        ThemeUtil.getThemeResourceId(this, R.attr.sdk_wx_ico), false, true));
            }
        }
        modes.add(new PayModeInfo(2, getString(R.string.payment_union),
                ThemeUtil.getThemeResourceId(this, R.attr.sdk_uninpay_ico), false, true));
        if (IlongSDK.mUserInfo != null
                && number(IlongSDK.mUserInfo.getMoney()) >= number(getIntent().getStringExtra("amount"))) {
            modes.add(new PayModeInfo(4, CommonStrings.dragonCoin, R.drawable.ilong_pay_balance_ico, false, true));
        }
        return modes;
    }

    /** The value of a decimal text; NaN (never covered) when it is not one. */
    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private void showSheet() {
        List<String> names = new ArrayList<>();
        for (PayModeInfo mode : payModes) {
            names.add(mode.getPayModeName());
        }
        PayTypeDialog.PayTypeDialogBuilder builder = new PayTypeDialog.PayTypeDialogBuilder(this);
        builder.setTitle(R.string.ilong_pay_mode_title);
        builder.setPayTypes(names);
        builder.setItemClickListener(new PayTypeDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                choose(position);
            }
        });
        PayTypeDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    private void showGrid() {
        setContentView(R.layout.ilong_activity_pay);
        ((TextView) findViewById(R.id.ilong_pay_product_tv)).setText(
                getIntent().getStringExtra("product_name") + "  " + getIntent().getStringExtra("amount"));
        final RecyclerView list = (RecyclerView) findViewById(R.id.ilong_pay_modes_rv);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        final PayModeListAdapter[] adapter = new PayModeListAdapter[1];
        adapter[0] = new PayModeListAdapter(payModes, this, true, new PayModeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selected = position;
                adapter[0].setSelectedPosition(position);
                adapter[0].notifyDataSetChanged();
            }
        });
        list.setAdapter(adapter[0]);
        findViewById(R.id.ilong_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(selected);
                finish();
            }
        });
        findViewById(R.id.ilong_pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Hands the chosen mode to PayManager, on the game's activity. */
    private void choose(int position) {
        chosen = true;
        new PayManager(IlongSDK.getActivity(), getIntent().getExtras(), payModes.get(position).getPayModeIndex(), null);
    }

    @Override
    public void finish() {
        if (!chosen) {
            chosen = true;
            IlongSDK.getInstance().callbackPay.onCancel();
        }
        super.finish();
    }
}
