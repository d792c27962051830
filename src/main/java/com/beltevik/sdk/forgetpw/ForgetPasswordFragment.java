/*
 * Inflates the reset-method page and, when the e-mail option is tapped, pushes ForgetEMailFragment
 * through BaseFragment.jumpNextFragment with its class name.
 */
package com.beltevik.sdk.forgetpw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltevik.sdk.usercenter.BaseFragment;
import com.ilongyuan.sdk.common.R;

/** The root page of ForgetPasswordActivity: the way to reset the password (by e-mail). */
public class ForgetPasswordFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_main, container, false);
        view.findViewById(R.id.forget_by_email_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ForgetEMailFragment is created on each tap.
                jumpNextFragment(new ForgetEMailFragment(), ForgetEMailFragment.class.getName());
            }
        });
        return view;
    }
}
