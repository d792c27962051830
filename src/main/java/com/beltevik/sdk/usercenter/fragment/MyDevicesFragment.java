package com.beltevik.sdk.usercenter.fragment;

import com.beltevik.sdk.usercenter.BaseFragment;

/** The devices the account signed in on (home row 4040). Not in this build yet: the page is empty. */
public class MyDevicesFragment extends BaseFragment {
}
