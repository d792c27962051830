/*
 * Base for the SDK's fragments: it logs each lifecycle callback with the concrete class name and
 * keeps the attaching Activity in mActivity for subclasses. It also acts as a message receiver,
 * keyed by class name, whose default handler does nothing. A permission helper checks the
 * permission string from Tool.imagePermission and, when it is missing, either shows an explanation
 * dialog or asks the system directly.
 */
package com.dalnovo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalnovo.inf.MsgReceiverListener;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.utils.Logd;

public abstract class BaseFragment extends Fragment implements MsgReceiverListener {
    /**
     * Assigned in onAttach, which runs before onCreate and onCreateView. Subclasses therefore use
     * it as their Context for resources, dialogs and network calls; it is null before attach.
     */
    protected Activity mActivity;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity=activity;
        Logd.i("BaseFragment", "onAttach calling...."+this.getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logd.i("BaseFragment", "onCreate calling...." + this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logd.i("BaseFragment", "onCreateView calling...." + this.getClass().getName());
        // The superclass returns null here, so subclasses that show a UI override this to inflate
        // their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logd.i("BaseFragment", "onActivityCreated calling...."+this.getClass().getName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Logd.i("BaseFragment", "onStart calling...." + this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logd.i("BaseFragment", "onResume calling...." + this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logd.i("BaseFragment", "onPause calling...." + this.getClass().getName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Logd.i("BaseFragment", "onStop calling...." + this.getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logd.i("BaseFragment", "onDestroyView calling...." + this.getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logd.i("BaseFragment", "onDestroy calling...." + this.getClass().getName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logd.i("BaseFragment", "onDetach calling...." + this.getClass().getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logd.i("BaseFragment", "onSaveInstanceState calling...." + this.getClass().getName());
    }
	@Override
	public String getKey() {
		// Every instance of the same class returns the same key.
		return getClass().getName();
	}

    /**
     * Default ignores messages; subclasses that show an unread count override it.
     */
    @Override
    public void onMsgReceived(Object msg) {

    }
    /**
     * One request code is shared by the direct request and the dialog's Yes button, so the
     * Activity's permission-result callback can match either one.
     */
    public static final int  MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE=6431;

    /********************************  动态申请读取SD卡权限   *************************************/

    /**
     * 权限一：SD卡-读
     * @param context
     * @return
     */
    public  boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
        // Returns true below API 23 (M), where permissions are granted at install time, and also
        // when the permission is already granted. Otherwise it starts the request and returns
        // false at once; the user's answer arrives later through the Activity's permission result.
        // The context must be an Activity, because it is cast for both the rationale check and the
        // request.
        String permission = Tool.imagePermission();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            boolean hasPermission = (ContextCompat.checkSelfPermission(context,
                    permission) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                // When the system says a rationale should be shown, for example after an earlier
                // denial, the dialog explains first; otherwise the system prompt opens directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        permission)) {
                    showDialog(getResources().getString(ResUtil.getStringId(mActivity,"ask_permission_title")),context,permission);
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{permission},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Title and message come from string resources looked up by name through mActivity. The Yes
     * button issues the request with the shared request code. Because the dialog is cancelable,
     * dismissing it closes it without any request.
     */
    public  void showDialog(String messages, final Context context, final String permission){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(ResUtil.getStringId(mActivity,"ask_permission_title")));
        builder.setMessage(getResources().getString(ResUtil.getStringId(mActivity,"ask_permission_tips")));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity)context, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
