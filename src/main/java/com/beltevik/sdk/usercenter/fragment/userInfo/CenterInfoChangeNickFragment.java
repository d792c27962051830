package com.beltevik.sdk.usercenter.fragment.userInfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beltevik.sdk.i.ILongNomalCallback;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.dalnovo.utils.LoadingDialogHelper;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;

/**
 * Changing the nickname: the current one (the page's data) is filled in; once the server has the
 * new one the page goes back and the callback reloads the pages behind it.
 */
@SuppressLint("ValidFragment")
public class CenterInfoChangeNickFragment extends BaseFragment {
    private final ILongNomalCallback mCallback;
    private EditText mEdit;

    public CenterInfoChangeNickFragment(ILongNomalCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_center_info_change, container, false);
        mEdit = view.findViewById(R.id.center_change_edit);
        mEdit.setHint(R.string.center_change_nick_hint);
        if (getArguments() != null) {
            mEdit.setText(getArguments().getString(KEY_DATA));
        }
        view.findViewById(R.id.center_change_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void save() {
        String nickName = mEdit.getText().toString().trim();
        if (nickName.isEmpty()) {
            ToastTool.showShortToast(mActivity, R.string.center_change_nick_hint);
            return;
        }
        LoadingDialogHelper.startProgressDialog(mActivity);
        LySdkUserApi.saveNickName(nickName, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                ToastTool.showShortToast(mActivity, R.string.center_tip_modify_fail);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    ToastTool.showShortToast(mActivity, R.string.center_tip_modify_suc);
                    if (isVisible()) {
                        backPage();
                    }
                    if (mCallback != null) {
                        mCallback.onBack();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(R.string.center_change_nick_title);
        setBackIconVisiable(true);
    }
}
