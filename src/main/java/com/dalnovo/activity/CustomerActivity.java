/*
 * Hosts the customer-service screen: onCreate applies any language set on CSSDK, inflates the main
 * layout full screen, records itself in the static instance field and places a MainFragment into
 * the fl_view container, then checks the image permission. When that permission is missing it
 * either shows a rationale dialog or requests it directly, and both paths use request code 6431,
 * whose answer comes back to onRequestPermissionsResult. Each onResume stores the current default
 * locale and sets up the database manager.
 */
package com.dalnovo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalnovo.CSSDK;
import com.dalnovo.db.LyCsDbHelper;
import com.dalnovo.db.op.LyDBManager;
import com.dalnovo.fragment.MainFragment;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.utils.Logd;

import java.util.Locale;

public class CustomerActivity extends Activity {
    /**
     * Set in onCreate before the fragment is added and never cleared by onDestroy, so it refers to
     * the most recently created activity.
     */
    public static CustomerActivity instance;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 6431;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both language sources are applied before the layout is inflated; when both are set, the
        // string form is applied last.
        if (CSSDK.mLanguageTypes != null) {
            Tool.setLanguage(this, CSSDK.mLanguageTypes);
        }
        if (CSSDK.mLanguageTypesString != null) {
            Tool.setLanguage(this, CSSDK.mLanguageTypesString);
        }
        setContentView(ResUtil.getLayoutId(this, "ly_service_main"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        instance = this;
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        MainFragment mainFragment = new MainFragment();
        // replace rather than add leaves only this MainFragment in the container, tagged with its
        // class name.
        fragmentTransaction.replace(ResUtil.getId(instance, "fl_view"), mainFragment, MainFragment.class.getName());
        fragmentTransaction.commit();

        // The returned flag is ignored here; the outcome of any request arrives later through
        // onRequestPermissionsResult.
        checkPermissionREAD_EXTERNAL_STORAGE(this);
    }

    /**
     * Returns true when the permission is already held or the device is below Android 6.0, where
     * permissions are granted at install. Otherwise it returns false at once and starts an
     * asynchronous request. The context must be an Activity, because it is cast for the request
     * calls.
     */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        String permission = Tool.imagePermission();
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // After an earlier denial, the rationale dialog is shown first, and the request is
                // sent only if the user confirms.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    showDialog("External storage", context, permission);
                }
                else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

                }
                return false;
            }
            else {
                return true;
            }

        }
        else {
            return true;
        }
    }

    /**
     * Builds a cancelable dialog from string resources. Confirming sends the same request with
     * code 6431, while cancelling sends none.
     */
    public void showDialog(final String msg, final Context context, final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(ResUtil.getStringId(this, "ask_permission_title")));
        builder.setMessage(getResources().getString(ResUtil.getStringId(this, "ask_permission_tips")));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        builder.create().show();

    }
    @Override
    protected void onResume() {
        super.onResume();
        Logd.i("onResume");
        // 缓存最新语言版本
        Tool.saveData(this, "locale", Locale.getDefault().toString());
        // Runs on every resume, so the database manager receives a new helper built on this
        // activity each time.
        LyDBManager.initLyDB(new LyCsDbHelper(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logd.i("onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a denial is reported to the user; a grant, or the empty result of a cancelled
        // request, passes silently. Other request codes go to the base class.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // If the request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "GET_ACCOUNTS Denied",
                        Toast.LENGTH_SHORT).show();
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
