package com.beltevik.sdk.usercenter.fragment.safeSetting;

import com.beltevik.sdk.usercenter.BaseFragment;

/** Changing the login password (home row 4008). Not in this build yet: the page is empty. */
public class CenterModifyPassFragment extends BaseFragment {
}
