package com.beltevik.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.helper.IdCardUtil;
import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.timelimit.ChildrenManager;
import com.beltevik.sdk.timelimit.GuestManager;

/**
 * The play-time limits of the signed-in user: a minor's (when the pack config sets
 * time_limit_minor) and a guest's (time_limit_guest). A notice is shown; at the limit its confirm
 * logs the user out.
 */
public class LoginHelper {
    private static ChildrenManager childrenManager;
    private static GuestManager guestManager;

    public static void registerChildrenListener() {
        if (IlongSDK.packInfoModel.getCommon_config().time_limit_minor != 1 || IlongSDK.mUserInfo == null
                || new IdCardUtil().isAdult(IlongSDK.mUserInfo.getIdcard())) {
            return;
        }
        if (childrenManager != null) {
            childrenManager.stop();
        }
        childrenManager = new ChildrenManager();
        childrenManager.start(new ChildrenManager.ChildrenCallback() {
            @Override
            public void onLimitNotice(String tips, boolean isLimit) {
                showMessageDialog(isLimit, LogoutType.CHILD, null, tips);
            }
        });
    }

    public static void registerGuestListener() {
        if (!"USER_NOTREGISTER".equals(IlongSDK.TYPE_USER)
                || IlongSDK.packInfoModel.getCommon_config().time_limit_guest != 1) {
            return;
        }
        guestManager = new GuestManager();
        guestManager.start(new GuestManager.GuestCallback() {
            @Override
            public void onLimitNotice(String tips, boolean isLimit) {
                showMessageDialog(isLimit, LogoutType.GUEST, null, tips);
            }
        });
    }

    /** Stops and drops both limits (a stopped manager cannot start again). */
    public static void clearListener() {
        if (childrenManager != null) {
            childrenManager.stop();
            childrenManager = null;
        }
        if (guestManager != null) {
            guestManager.stop();
            guestManager = null;
        }
    }

    /** The game is paused: the play time so far is saved and the timers stop. */
    static void pause() {
        if (childrenManager != null) {
            childrenManager.pause();
        }
        if (guestManager != null) {
            guestManager.pause();
        }
    }

    /** The count goes on from now: the time while paused is not play time. */
    static void resume() {
        if (childrenManager != null) {
            childrenManager.saveTimePoint();
            childrenManager.scheduleTimer();
        }
        if (guestManager != null) {
            guestManager.saveTimePoint();
            guestManager.scheduleTimer();
        }
    }

    /**
     * A message with a confirm button, on the UI thread of activity (the game's when null). With
     * logout set it cannot be dismissed otherwise, and confirming logs out with type.
     */
    public static void showMessageDialog(final boolean logout, final LogoutType type, Activity activity, final String msg) {
        final Activity host = activity != null ? activity : IlongSDK.getActivity();
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(host)
                        .setTitle(R.string.login_helper_1)
                        .setMessage(msg)
                        .setCancelable(!logout)
                        .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (logout) {
                                    IlongSDK.getInstance().logout(type);
                                }
                            }
                        })
                        .show();
            }
        });
    }
}
