package com.dalnovo.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.dalnovo.tool.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialogHelper extends Dialog {

    /**
     * One dialog is shared by all callers. startProgressDialog reuses it while it is non-null, and
     * stopProgressDialog clears it so the next start builds a new one.
     */
    private static LoadingDialogHelper dialog;
    private static Context context;

    public LoadingDialogHelper(Context context) {
        super(context, ResUtil.getStyleId(context, "GeneralDialog"));
    }

    public LoadingDialogHelper(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static LoadingDialogHelper createDialog(Context context) {
        dialog = new LoadingDialogHelper(context, ResUtil.getStyleId(context, "loading"));
        dialog.setContentView(ResUtil.getLayoutId(context, "dialog_loading"));
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (dialog == null) {
            return;
        }
        // Needs dialog_loading to hold these three ids with AnimationDrawable images, otherwise
        // the casts or starts throw.
        ImageView imageView_1 = (ImageView) dialog.findViewById(ResUtil.getId(context, "iv_dialog_1"));
        AnimationDrawable animationDrawable_1 = (AnimationDrawable) imageView_1.getDrawable();
        animationDrawable_1.start();
        ImageView imageView_2 = (ImageView) dialog.findViewById(ResUtil.getId(context, "iv_dialog_2"));
        AnimationDrawable animationDrawable_2 = (AnimationDrawable) imageView_2.getDrawable();
        animationDrawable_2.start();
        ImageView imageView_3 = (ImageView) dialog.findViewById(ResUtil.getId(context, "iv_dialog_3"));
        AnimationDrawable animationDrawable_3 = (AnimationDrawable) imageView_3.getDrawable();
        animationDrawable_3.start();
    }

    /**
     * 显示加载对话框，3 秒后自动关闭
     *
     * @param context 上下文
     */
    public static void startProgressDialog(Context context) {
        // Stored before createDialog because onWindowFocusChanged resolves view ids through this
        // static context.
        LoadingDialogHelper.context = context;
        try {
            if (dialog == null) {
                dialog = createDialog(LoadingDialogHelper.context);
            }
            // Each call starts a new Timer. The auto-close after 3000 ms dismisses the dialog but
            // keeps the field set, so a later start shows the same instance again.
            dialog.setCloseTime(3000);
            dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭对话框
     */
    public static void stopProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            context = null;
        }
    }

    /**
     * 关闭对话框时间
     *
     * @param millisecond 毫秒
     */
    public void setCloseTime(int millisecond) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Closes only this dialog, not one a later start built after a stop.
                if (LoadingDialogHelper.this.isShowing()) {
                    LoadingDialogHelper.this.dismiss();
                }
                // Cancelling here ends this Timer's thread after its single run.
                timer.cancel();
            }
        }, millisecond);
    }

}
