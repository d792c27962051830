package com.beltevik.sdk.usercenter.fragment.money;

import android.annotation.SuppressLint;

import com.beltevik.sdk.usercenter.BaseFragment;

/** The wallet page (home row 4003). Not in this build yet: the page is empty. */
@SuppressLint("ValidFragment")
public class CenterMyMoneyFragment extends BaseFragment {
    private final OnMyMoneyBackListener mListener;

    public CenterMyMoneyFragment(OnMyMoneyBackListener listener) {
        mListener = listener;
    }

    public interface OnMyMoneyBackListener {
        void OnMyMoneyBack();
    }
}
