/*
 * Takes the six digits from one EditText, mirrors them into a horizontal list of six cells, and
 * moves through a small step machine. mStep picks the tip shown, and each full entry goes to
 * typed(), which stores it and moves to the next step. A matching confirmation calls save(), which
 * posts the old and new passwords. On any failure the flow restarts from firstStep().
 */
package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.helper.JsonUtil;
import com.beltevik.sdk.i.ILongNomalCallback;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.holder.CenterPayPassInputHolder;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.beltevik.util.DeviceUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.ilongyuan.sdk.common.R;

import java.io.IOException;

/**
 * Setting the 6-digit pay password the balance pays with (safety settings row 2005, wallet): the
 * old one first when one is set, then the new one twice, each shown in six secret cells
 * (CenterPayPassInputHolder). Once set, the user's pay_password is "1" here and in the stored
 * user id + "haspay_pwd" that the pay flow reads, and the callback tells the page behind.
 */
@SuppressLint("ValidFragment")
public class CenterPayPassFragment extends BaseFragment {
    /**
     * Both the number of cells the adapter shows and the input length that ends a step; the
     * watcher hands text on only at exactly this length.
     */
    private static final int LENGTH = 6;
    /**
     * The steps run in this order; STEP_OLD is used only when the user already has a pay password.
     */
    private static final int STEP_OLD = 0, STEP_NEW = 1, STEP_CONFIRM = 2;

    private final ILongNomalCallback mCallback;
    private TextView mTip;
    private EditText mInput;
    private RecyclerView.Adapter<CenterPayPassInputHolder> mCells;
    private int mStep;
    /**
     * Keeps this initial value when the old step is skipped, and that value is what save() then
     * sends as the old password.
     */
    private String mOldPassword = "";
    /**
     * The first entry of the new password, which the confirmation must equal.
     */
    private String mNewPassword;

    public CenterPayPassFragment(ILongNomalCallback callback) {
        mCallback = callback;
    }

    /** Whether the signed-in user has a pay password (the user detail's pay_password "1"). */
    public static boolean hasPayPassword() {
        // A null mUserInfo gives false, so no signed-in user counts as having no pay password.
        return IlongSDK.mUserInfo != null && "1".equals(IlongSDK.mUserInfo.getPay_password());
    }

    /** The pay password row's info: "" when one is set, else the unset label. */
    public static String payPasswordInfo(Context context) {
        return hasPayPassword() ? "" : context.getString(R.string.text_unsetting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_center_pay_pass, container, false);
        mTip = view.findViewById(R.id.ilong_center_pay_pass_tip);
        mInput = view.findViewById(R.id.ilong_center_pay_pass_et);
        RecyclerView cells = view.findViewById(R.id.ilong_center_pay_pass_rv);
        cells.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mCells = new RecyclerView.Adapter<CenterPayPassInputHolder>() {
            @Override
            public CenterPayPassInputHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CenterPayPassInputHolder(R.layout.ilong_center_pay_pass_input_item, parent, viewType, true);
            }

            @Override
            public void onBindViewHolder(CenterPayPassInputHolder holder, int position) {
                // Reads the live input text, so each cell shows its character or a blank; e.g.
                // with "123" typed, cells 0 to 2 show 1, 2, 3 and cells 3 to 5 are blank.
                String typed = mInput.getText().toString();
                // no separator after the last cell
                holder.refreshData(position < typed.length() ? typed.substring(position, position + 1) : "",
                        position == LENGTH - 1 ? -1 : position);
            }

            @Override
            public int getItemCount() {
                return LENGTH;
            }
        };
        cells.setAdapter(mCells);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws all cells on every change, including the clearing done by step(), before
                // checking for a full entry.
                mCells.notifyDataSetChanged();
                // Only a full entry moves on; typed() then calls step(), whose setText("")
                // re-enters this watcher with length 0 and so only blanks the cells.
                if (s.length() == LENGTH) {
                    typed(s.toString());
                }
            }
        });
        // Runs after the watcher is attached, so the clearing in step() also draws the six empty
        // cells.
        firstStep();
        return view;
    }

    /** The old password first when one is set, else the new one. */
    private void firstStep() {
        step(hasPayPassword() ? STEP_OLD : STEP_NEW);
    }

    private void step(int step) {
        mStep = step;
        mTip.setText(step == STEP_OLD ? R.string.center_pay_pass_tip_old
                : step == STEP_NEW ? R.string.center_pay_pass_tip_new : R.string.center_pay_pass_tip_confirm);
        // Every step starts from empty input, so the next six digits are a fresh entry.
        mInput.setText("");
    }

    private void typed(String password) {
        // Routes each full entry by mStep; e.g. with a password set, 111111 (old), 222222 (new),
        // 222222 (confirm) reaches save(), while a confirmation of 333333 goes back to the new
        // step.
        if (mStep == STEP_OLD) {
            mOldPassword = password;
            step(STEP_NEW);
        } else if (mStep == STEP_NEW) {
            mNewPassword = password;
            step(STEP_CONFIRM);
        } else if (!password.equals(mNewPassword)) {
            ToastTool.showShortToast(mActivity, R.string.center_pay_pass_not_same);
            // Only the new step repeats on a mismatch; mOldPassword keeps what was typed.
            step(STEP_NEW);
        } else {
            save();
        }
    }

    private void save() {
        // Stopped at the start of both callbacks, before any toast.
        LoadingDialogHelper.startProgressDialog(mActivity);
        LySdkUserApi.setPayPassword(mOldPassword, mNewPassword, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                ToastTool.showShortToast(mActivity, CommonStrings.netError);
                // Restarts from the first step, so the old password is asked again when one is
                // set.
                firstStep();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                RespModel model = JsonUtil.parseObject(response, RespModel.class);
                // A body that does not parse, or any errno other than 200, counts as failure;
                // failText gets the model even when it is null.
                if (model == null || model.getErrno() != 200) {
                    ToastTool.showShortToast(mActivity, NetworkUtils.failText(model));
                    firstStep();
                    return;
                }
                IlongSDK.mUserInfo.setPay_password("1");
                DeviceUtil.saveData(mActivity, IlongSDK.mUserInfo.getId() + "haspay_pwd", "1");
                ToastTool.showShortToast(mActivity, R.string.center_tip_set_suc);
                // backPage() is skipped once the page is no longer shown, but the callback below
                // still runs either way.
                if (isVisible()) {
                    backPage();
                }
                if (mCallback != null) {
                    mCallback.onBack();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserCenterTitle(R.string.center_pay_pass_title);
        setBackIconVisiable(true);
    }
}
