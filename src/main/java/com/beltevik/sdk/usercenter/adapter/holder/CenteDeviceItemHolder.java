/*
 * Binds one device row. The constructor finds the views once, and refreshData fills in the device
 * name, model, address and formatted last-login time from a CenterDeviceModel. It then shows
 * either the local-device marker or the delete button, never both.
 */
package com.beltevik.sdk.usercenter.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;
import com.dalnovo.adapter.holder.BaseHolder;
import com.beltevik.sdk.usercenter.model.CenterDeviceModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CenteDeviceItemHolder extends BaseHolder<CenterDeviceModel> {

    private Context mContext;
    private TextView tvDeviceName;
    private TextView tvIsLocalView;
    private TextView tvDeviceModel;
    private TextView tvAddress;
    private TextView tvLastLogin;
    /**
     * Public so code outside the holder can attach a click handler. It is hidden for the local
     * device.
     */
    public Button btnDelDevice;
    private View ivLine;


    public CenteDeviceItemHolder(int resource, ViewGroup root, int viewType) {
        super(resource, root, viewType);
        mContext = itemView.getContext();

        tvDeviceName = (TextView) itemView.findViewById(R.id.tv_deviceName);
        tvIsLocalView = (TextView) itemView.findViewById(R.id.tv_target);
        tvDeviceModel = (TextView) itemView.findViewById(R.id.tv_deviceModel);
        tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
        tvLastLogin = (TextView) itemView.findViewById(R.id.tv_lastLoginTime);
        btnDelDevice = (Button) itemView.findViewById(R.id.btn_del_device);

        ivLine = itemView.findViewById(R.id.line_bottom);

    }

    /**
     * time is in seconds and is multiplied by 1000 for Date's milliseconds. Only the first
     * optional pattern is used. Without one, the default pattern applies in the default locale and
     * time zone, e.g. 0 gives "1970/01/01/ 00:00:00" in UTC. A new formatter is built on each
     * call.
     */
    public static String timeStampToDate(long time, String... patternOption) {

        SimpleDateFormat format;
        if (patternOption.length < 1) {
            format = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss", Locale.getDefault());
        } else {
            format = new SimpleDateFormat(patternOption[0], Locale.getDefault());
        }
        return format.format(new Date(time * 1000)); // 時間戳轉換成時間
    }

    @Override
    public void refreshData(CenterDeviceModel data, int position) {
        super.refreshData(data, position);
        tvDeviceName.setText(data.getDeviceName());
        tvDeviceModel.setText(data.getDeviceModel());
        tvAddress.setText(data.getAddress());
        // The escaped text is a fixed label, and %s receives the formatted time.
        tvLastLogin.setText(String.format("\u767b\u9646\u65f6\u95f4\uff1a%s", timeStampToDate(data.getLastLoginTime())));


        // Both branches set both views, because a recycled holder may still show the previous
        // device's state.
        if (data.isLocalDevice()) {
            tvIsLocalView.setVisibility(View.VISIBLE);
            btnDelDevice.setVisibility(View.GONE);
        } else {
            tvIsLocalView.setVisibility(View.GONE);
            btnDelDevice.setVisibility(View.VISIBLE);
        }
    }
}
