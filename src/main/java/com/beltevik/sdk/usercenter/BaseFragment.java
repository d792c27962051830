package com.beltevik.sdk.usercenter;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;

/**
 * A page of the user center or of the forgot-password screen. The host activity has a title bar
 * (title tv_center_home_title, back icon iv_center_home_back) and the page container
 * user_center_view. A next page replaces the current one and goes on the back stack, so popping
 * brings the previous page back through onCreateView and onResume.
 */
public abstract class BaseFragment extends Fragment {
    /** The argument under which jumpNextFragmentWithData hands its value to the next page. */
    public static final String KEY_DATA = "data";

    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public void setBackIconVisiable(boolean visiable) {
        mActivity.findViewById(R.id.iv_center_home_back).setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public void setUserCenterTitle(int resId) {
        ((TextView) mActivity.findViewById(R.id.tv_center_home_title)).setText(resId);
    }

    /** The title of the user center's home page. */
    public void setUserCenterMainTitle() {
        setUserCenterTitle(R.string.center_home_title);
    }

    /** Shows fragment in place of this page; back (backPage) returns here. */
    public void jumpNextFragment(BaseFragment fragment, String tag) {
        // The host's manager: this page may have left it already (ForgetEMailFragment pops itself
        // first).
        mActivity.getFragmentManager().beginTransaction()
                .replace(R.id.user_center_view, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** The next page reads data as getArguments().getBoolean(KEY_DATA). */
    public void jumpNextFragmentWithData(BaseFragment fragment, String tag, boolean data) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_DATA, data);
        fragment.setArguments(args);
        jumpNextFragment(fragment, tag);
    }

    /** The next page reads data as getArguments().getString(KEY_DATA). */
    public void jumpNextFragmentWithData(BaseFragment fragment, String tag, String data) {
        Bundle args = new Bundle();
        args.putString(KEY_DATA, data);
        fragment.setArguments(args);
        jumpNextFragment(fragment, tag);
    }

    /** Leaves the top page at once, back to the one before it. */
    public void backPage() {
        mActivity.getFragmentManager().popBackStackImmediate();
    }
}
