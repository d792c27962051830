package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.annotation.SuppressLint;

import com.beltevik.sdk.usercenter.BaseFragment;

/**
 * Binding the safety phone (from the wallet row when no phone is bound). Not in this build yet:
 * the page is empty.
 */
@SuppressLint("ValidFragment")
public class CenterSafePhoneFragment extends BaseFragment {
    private final OnBindPhoneBackListener mListener;

    public CenterSafePhoneFragment(OnBindPhoneBackListener listener) {
        mListener = listener;
    }

    public interface OnBindPhoneBackListener {
        void OnBindPhoneBack();
    }
}
