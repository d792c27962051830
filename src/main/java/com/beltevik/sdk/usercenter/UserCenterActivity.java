package com.beltevik.sdk.usercenter;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.beltevik.sdk.IlongSDK;
import com.ilongyuan.sdk.common.R;

/**
 * The user center (IlongSDK.showUserCenter): a title bar over the pages in user_center_view, the
 * home page first (a grid in landscape, a list in portrait). Pages go on the back stack (see
 * BaseFragment); the back icon pops one, the close icon leaves. While open it is
 * IlongSDK.userCenterActivity.
 */
public class UserCenterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_user_center);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        IlongSDK.userCenterActivity = this;
        if (savedInstanceState == null) {
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            Fragment home = portrait ? new UserCenterFragmentVertical() : new UserCenterFragment();
            getFragmentManager().beginTransaction().replace(R.id.user_center_view, home).commit();
        }
    }

    public void clickBackBtn(View v) {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getFragmentManager().popBackStackImmediate();
        }
    }

    public void clickCloseBtn(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (IlongSDK.userCenterActivity == this) {
            IlongSDK.userCenterActivity = null;
        }
        super.onDestroy();
    }
}
