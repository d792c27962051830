/*
 * A reusable two-button dialog built from the dialog_general layout. Callers set the title,
 * message, button labels and click listeners before showing it. onCreate then finds the views,
 * copies any non-null texts into them and wires each button to its listener. setTipImage and the
 * hide methods act on views found in onCreate, so they work only after the dialog has been
 * created. setCloseTime can dismiss the dialog after a delay.
 */
package com.dalnovo.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.util.Timer;
import java.util.TimerTask;

public class GeneralDialog extends Dialog {
    private TextView titleTv;
    private TextView messageTv;
    private Button btnLeft;
    private Button btnRight;
    private String titleStr;
    private String messageStr;
    private String leftStr;
    private String rightStr;
    private Context context;
    private ImageView tipIv;
    private onLeftBtnOnclickListener leftBtnOnclickListener;
    private onRightBtnOnclickListener rightBtnOnclickListener;
    private LinearLayout llContent;
    private LinearLayout llBtn;
    /**
     * Points at this dialog once onCreate has run; setCloseTime dismisses only when it is
     * non-null.
     */
    public GeneralDialog dialog;

    /**
     * A null label keeps the layout's own button text. The listener is stored even when null, and
     * a null listener makes a click do nothing. The click handlers never dismiss the dialog
     * themselves.
     */
    public void setLeftOnclickListener(String str,
                                       onLeftBtnOnclickListener onclickListener) {
        if (str != null) {
            leftStr = str;
        }
        this.leftBtnOnclickListener = onclickListener;
    }
    public interface onLeftBtnOnclickListener {
        void onLeftClick();
    }
    public void setRightOnclickListener(String str,
                                         onRightBtnOnclickListener onclickListener) {
        if (str != null) {
            rightStr = str;
        }
        this.rightBtnOnclickListener = onclickListener;
    }
    public interface onRightBtnOnclickListener {
        void onRightClick();
    }
    public GeneralDialog(Context context) {
        super(context, ResUtil.getStyleId(context, "GeneralDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResUtil.getLayoutId(context, "dialog_general"));
        dialog = this;
        // Touches outside the window do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
        initView();
        // initView must run first, because initData writes into the views it finds and initEvent
        // attaches handlers to its buttons.
        initData();
        initEvent();
    }

    private void initEvent() {
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightBtnOnclickListener != null) {
                    rightBtnOnclickListener.onRightClick();
                }
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftBtnOnclickListener != null) {
                    leftBtnOnclickListener.onLeftClick();
                }
            }
        });
    }

    /**
     * The stored texts are read only here, during onCreate, so values set after the dialog is
     * first shown are not applied.
     */
    private void initData() {
        if (titleStr != null) {
            titleTv.setText(titleStr);
        }
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        if (rightStr != null) {
            btnRight.setText(rightStr);
        }
        if (leftStr != null) {
            btnLeft.setText(leftStr);
        }
    }

    private void initView() {
        btnRight = findViewById(ResUtil.getId(context, "btn_right"));
        btnLeft = findViewById(ResUtil.getId(context, "btn_left"));
        titleTv = findViewById(ResUtil.getId(context, "title"));
        messageTv = findViewById(ResUtil.getId(context, "message"));
        tipIv = findViewById(ResUtil.getId(context, "iv"));
        llContent = findViewById(ResUtil.getId(context, "ll_content"));
        llBtn = findViewById(ResUtil.getId(context, "ll_btn"));
    }
    /**
     * This overloads the base setTitle(CharSequence) for String arguments. It only stores the text
     * for initData, so it must be called before the dialog is first shown.
     */
    public void setTitle(String titleStr) {
        this.titleStr = titleStr;
    }
    public void setTipImage(Drawable drawable) {
        tipIv.setImageDrawable(drawable);
    }
    public void setMessage(String messageStr) {
        this.messageStr = messageStr;
    }
    public void hideBtn() {
        Logd.i("llBtn:" + llBtn);
        llBtn.setVisibility(View.GONE);
    }
    public void hideContent() {
        Logd.i("llContent:" + llContent);
        llContent.setVisibility(View.GONE);
    }
    public void hideTitle() {
        Logd.i("titleTv:" + titleTv);
        titleTv.setVisibility(View.GONE);
    }
    /**
     * time is a delay in milliseconds; for example, 3000 closes the dialog about three seconds
     * later if it is still showing. The task cancels its Timer after running, so the timer's
     * thread ends. If onCreate has not run, dialog is still null and nothing is dismissed.
     */
    public void setCloseTime(int time) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                timer.cancel();
            }
        }, time);
    }
}
