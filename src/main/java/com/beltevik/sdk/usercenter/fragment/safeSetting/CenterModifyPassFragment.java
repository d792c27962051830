/*
 * A form whose save button checks the three fields locally, then sends the old and new passwords
 * through LySdkUserApi.modifyPassword. The checks run in order, and the first one to fail shows
 * its toast and stops: old password empty, new length outside 6 to 16, confirmation different. On
 * success the new password is stored under key_upwd, a toast is shown and the page is popped if
 * still visible. Any other answer, or one that cannot be parsed, shows the text failText gives.
 */
package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.beltevik.util.DeviceUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;

/**
 * Changing the login password (home row 4008): the old one, the new one twice (6-16 characters).
 * The server's refusal shows the text for its code (ErrorMessageMapper: 104 the old password is
 * wrong); once changed the page goes back and the next login takes the new password.
 */
public class CenterModifyPassFragment extends BaseFragment {
    private EditText mOld;
    private EditText mNew;
    private EditText mConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_center_modify_pass, container, false);
        mOld = view.findViewById(R.id.center_modify_pass_old);
        mNew = view.findViewById(R.id.center_modify_pass_new);
        mConfirm = view.findViewById(R.id.center_modify_pass_confirm);
        view.findViewById(R.id.center_modify_pass_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        String oldPassword = mOld.getText().toString();
        final String password = mNew.getText().toString();
        // Only emptiness is checked here; whether the old password is right is left to the server.
        if (oldPassword.isEmpty()) {
            ToastTool.showShortToast(mActivity, R.string.text_input_pwd);
            return;
        }
        // Both bounds are inclusive and count chars: "abc123" (6) passes, while "abc12" (5) and
        // any 17-char string fail.
        if (password.length() < 6 || password.length() > 16) {
            ToastTool.showShortToast(mActivity, R.string.pwd_length_tips);
            return;
        }
        // Compared exactly, so a trailing space in only one of the two fields fails.
        if (!password.equals(mConfirm.getText().toString())) {
            ToastTool.showShortToast(mActivity, R.string.center_modify_pass_not_same);
            return;
        }
        LoadingDialogHelper.startProgressDialog(mActivity);
        LySdkUserApi.modifyPassword(oldPassword, password, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                RespModel model = JsonUtil.parseObject(response, RespModel.class);
                // An errno of 200 is the only success. A response that does not parse gives a null
                // model, which is treated as a failure and passed to failText as null.
                if (model == null || model.getErrno() != 200) {
                    ToastTool.showShortToast(mActivity, NetworkUtils.failText(model));
                } else {
                    // the password a later phone bind saves with the account (ActivityBindPhone)
                    DeviceUtil.saveData(mActivity, "key_upwd", password);
                    ToastTool.showShortToast(mActivity, R.string.center_tip_modify_suc);
                    // The answer may arrive after the user has already left this page, and popping
                    // then would remove whatever page is on top instead.
                    if (isVisible()) {
                        backPage();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(R.string.center_item_password);
        setBackIconVisiable(true);
    }
}
