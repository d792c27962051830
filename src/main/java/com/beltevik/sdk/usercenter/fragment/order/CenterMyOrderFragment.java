package com.beltevik.sdk.usercenter.fragment.order;

import com.beltevik.sdk.usercenter.BaseFragment;

/** The order list (home row 4005). Not in this build yet: the page is empty. */
public class CenterMyOrderFragment extends BaseFragment {
}
