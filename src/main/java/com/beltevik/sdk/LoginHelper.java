package com.beltevik.sdk;

import android.app.Activity;

import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.helper.IdCardUtil;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.timelimit.ChildrenManager;
import com.beltevik.sdk.timelimit.GuestManager;

/**
 * The play-time limits of the signed-in user: a minor's (when the pack config sets
 * time_limit_minor) and a guest's (time_limit_guest). A notice is shown; at the limit the user is
 * logged out.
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
                notice(tips, isLimit, LogoutType.CHILD);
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
                notice(tips, isLimit, LogoutType.GUEST);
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

    static void resume() {
        if (childrenManager != null) {
            childrenManager.scheduleTimer();
        }
        if (guestManager != null) {
            guestManager.scheduleTimer();
        }
    }

    /** The managers call from their timer thread: the notice and the logout run on the UI thread. */
    private static void notice(final String tips, final boolean isLimit, final LogoutType type) {
        final Activity activity = IlongSDK.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, tips);
                if (isLimit) {
                    IlongSDK.getInstance().logout(type);
                }
            }
        });
    }
}
