/*
 * Shows a non-cancelable dialog explaining a permission request, only the first time and only if
 * permission is missing. Pressing its button records a flag in device storage and then calls
 * authorityPermission. Otherwise show() skips the dialog and calls authorityPermission directly.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.weltazo.tool.DeviceUtil;
import com.ilongyuan.androidm.permission.MPerMissionTool;
import com.ilongyuan.sdk.common.R;

public class PermissionPrompt extends Dialog implements View.OnClickListener {

    private View mainView;
    private Button btn_next;
    private Context context;
    private String ISFRIST = "ISFRIST";
    public PermissionPrompt(Context context) {
        super(context, R.style.dialogStyle);
        this.context = context;
        initView(context);
        setContentView(mainView);
        btn_next.setOnClickListener(this);
        setCancelable(false);
    }

    private void initView(Context context) {
        mainView = LayoutInflater.from(context).inflate(
                R.layout.ilong_dialog_permission_prompt, null);
        btn_next = (Button) mainView
                .findViewById(R.id.ilong_dialog_permission_next);
    }

    // Called once the prompt is dismissed or skipped; subclasses request permissions here.
    public void authorityPermission() {
    }

    /**
     * Returns true only while the stored value under the key is the empty string; onClick stores
     * the non-empty key text there.
     */
    public boolean isFristShow() {
        return DeviceUtil.getData(getContext(), ISFRIST).equals("");
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Saving the flag before the hook means any later show() skips the dialog.
        DeviceUtil.saveData(getContext(), ISFRIST, ISFRIST);
        authorityPermission();
    }

    @Override
    public void show() {
        // Both branches reach authorityPermission, here at once, or after the button press.
        if (!isFristShow() || MPerMissionTool.hadPermission(context)) {
            authorityPermission();
        }else{
            super.show();
        }
    }
}
