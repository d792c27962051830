/*
 * Base for the profile text pages: a subclass supplies send() and passes in its hint, title and
 * callback. The view fills the field from the KEY_DATA argument. save() trims the text, rejects it
 * when empty, and calls send() under a progress dialog. On a successful return it goes back and
 * calls changed(), which a subclass can override to choose who is told.
 */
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
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.dalnovo.utils.LoadingDialogHelper;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;

/**
 * A profile text changed on its own page: the current value (the page's data) is filled in; once
 * the server has the new one the page goes back and changed() tells the pages behind it.
 */
@SuppressLint("ValidFragment")
abstract class CenterInfoChangeFragment extends BaseFragment {
    /**
     * Protected so a subclass's changed() can check whether a callback was given.
     */
    protected final ILongNomalCallback mCallback;
    /**
     * Used both as the field hint and as the toast text when the trimmed value is empty.
     */
    private final int mHint;
    private final int mTitle;
    private EditText mEdit;

    CenterInfoChangeFragment(ILongNomalCallback callback, int hint, int title) {
        mCallback = callback;
        mHint = hint;
        mTitle = title;
    }

    /** Sends the new value to the server. */
    abstract void send(String value, IHttpCallback callback);

    /** The server has the new value: the callback reloads the pages behind. */
    void changed() {
        if (mCallback != null) {
            mCallback.onBack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_center_info_change, container, false);
        mEdit = view.findViewById(R.id.center_change_edit);
        mEdit.setHint(mHint);
        // Without arguments the field starts empty, showing only the hint.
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
        String value = mEdit.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected before any request.
        if (value.isEmpty()) {
            ToastTool.showShortToast(mActivity, mHint);
            return;
        }
        LoadingDialogHelper.startProgressDialog(mActivity);
        send(value, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                // The page stays open with the text kept, so the user can retry.
                ToastTool.showShortToast(mActivity, R.string.center_tip_modify_fail);
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                // On an unsuccessful return, nothing more happens here; the page stays as it is.
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    ToastTool.showShortToast(mActivity, R.string.center_tip_modify_suc);
                    if (isVisible()) {
                        backPage();
                    }
                    changed();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(mTitle);
        setBackIconVisiable(true);
    }
}
