package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.annotation.SuppressLint;

import com.beltevik.sdk.usercenter.BaseFragment;

/** The safety settings (home row 4007). Not in this build yet: the page is empty. */
@SuppressLint("ValidFragment")
public class CenterSafeSettingFragment extends BaseFragment {
    private final OnSettingChangeListener mListener;

    public CenterSafeSettingFragment(OnSettingChangeListener listener) {
        mListener = listener;
    }

    public interface OnSettingChangeListener {
        void OnSettingChange();
    }
}
