/*
 * Binds one order row. It shows the game and product names, a paid or in-payment status with a
 * matching colour, the amount with a yen sign, and the creation time. The static helpers hold the
 * status test, the amount text and the date formatting that refreshData uses.
 */
package com.beltevik.sdk.usercenter.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;
import com.dalnovo.adapter.holder.BaseHolder;
import com.beltevik.sdk.helper.ThemeUtil;
import com.beltevik.sdk.usercenter.model.CenterOrderModel;
import com.beltevik.util.BaseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CenterOrderItemHolder extends BaseHolder<CenterOrderModel> {

    private Context mContext;
    private TextView tvName;
    private TextView tvInfo;
    private TextView tvStatus;
    private TextView tvMoney;
    private TextView tvTime;
    private TextView tvPlatform;
    private ImageView ivLine;


    public CenterOrderItemHolder(int resource, ViewGroup root, int viewType) {
        super(resource, root, viewType);
        mContext = itemView.getContext();

        tvName = (TextView) itemView.findViewById(R.id.center_item_order_name);
        tvInfo = (TextView) itemView.findViewById(R.id.center_item_order_game_tool);
        tvPlatform = (TextView) itemView.findViewById(R.id.center_item_order_platform);
        tvStatus = (TextView) itemView.findViewById(R.id.center_item_order_status);
        tvMoney = (TextView) itemView.findViewById(R.id.center_item_order_money);
        tvTime = (TextView) itemView.findViewById(R.id.center_item_order_time);
        ivLine = (ImageView) itemView.findViewById(R.id.center_item_order_line);

    }

    /**
     * Takes seconds and multiplies by 1000 for Date's milliseconds. The default pattern stops at
     * minutes, so 60 and 119 both show the same minute. Only the first extra pattern counts.
     */
    public static String timeStampToDate(long time, String... patternOption) {

        SimpleDateFormat format;
        if (patternOption.length < 1) {
            format = new SimpleDateFormat("yyyy/MM/dd/ HH:mm", Locale.getDefault());
        } else {
            format = new SimpleDateFormat(patternOption[0], Locale.getDefault());
        }
        return format.format(new Date(time * 1000)); // 時間戳轉換成時間
    }

    /** Whether the order is paid: status 200 or 2; every other status is still in payment. */
    public static boolean isPaid(CenterOrderModel order) {
        return order.getStatus() == 200 || order.getStatus() == 2;
    }

    /** The amount (in hundredths) as shown: a yen sign, then BaseUtil's two decimals. */
    public static String amountText(CenterOrderModel order) {
        // Dividing by 100.0 keeps the fraction: 1999 becomes 19.99 rather than the integer result
        // 19.
        return "\u00a5" + BaseUtil.ForceSetDoubleRoundTwo(order.getAmount() / 100.0);
    }

    @Override
    public void refreshData(CenterOrderModel data, int position) {
        super.refreshData(data, position);
        tvName.setText(data.getGameName());
        tvInfo.setText(data.getProductName());

        if (isPaid(data)) {
            tvStatus.setText(R.string.payment_success);
            // The theme attribute resolves to a colour resource id, so the paid colour follows the
            // current theme.
            tvStatus.setTextColor(mContext.getResources().getColor(ThemeUtil.getThemeResourceId(mContext, R.attr.sdk_theme_color_main)));
        } else {
            // Every bind of an unpaid row writes its status to the error log.
            Log.e("TAG", "status: " + data.getStatus());
            tvStatus.setText(R.string.order_in_payment);
            // The fixed grey does not follow the theme, unlike the paid colour.
            tvStatus.setTextColor(Color.parseColor("#A2A3A6"));
        }

        tvMoney.setText(amountText(data));
        // The creation time is formatted with the default minute-level pattern.
        tvTime.setText(timeStampToDate(data.getCreateTime()));
    }
}
