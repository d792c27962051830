/*
 * Hosts the password recovery screens. onCreate binds the title bar views and puts
 * ForgetPasswordFragment into user_center_view. Fragments then drive the title bar through
 * setHomeTitle, setBackIconVisiable, setTitleVisable and setChangeCloseBtnColor. The back button
 * pops the framework fragment back stack one entry at a time and finishes the activity when the
 * stack is empty, while the close button always finishes it. The title bar setters need the views
 * bound in onCreate, so they must not be called before it.
 */
package com.beltevik.sdk.forgetpw;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ilongyuan.sdk.common.R;
import com.beltevik.util.LogUtil;

public class ForgetPasswordActivity extends FragmentActivity {


    private TextView tvTitle;
    private ImageView ivback;
    private RelativeLayout rlTitle;
    private ImageView ivClose;

    /**
     * With one entry left, this pop returns to the root page, so the title bar is shown again and
     * the close icon reset first.
     */
    public void clickBackBtn(View v) {
        int count = getFragmentManager().getBackStackEntryCount();
        LogUtil.log("refore：" + count);
        if (count == 0) {
            this.finish();
        } else {
            if (count == 1) {
                setTitleVisable(true);
                setChangeCloseBtnColor(false);
            }
            // Pops only the top entry and runs synchronously, so the count logged next already
            // reflects it.
            getFragmentManager().popBackStackImmediate(null, 0);
        }
        LogUtil.log("end：" + getFragmentManager().getBackStackEntryCount());
    }

    public void clickCloseBtn(View v) {
        this.finish();
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_sdk_forget_password);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvTitle = findViewById(R.id.tv_center_home_title);
        ivback = findViewById(R.id.iv_center_home_back);
        rlTitle = findViewById(R.id.rl_title);
        ivClose = findViewById(R.id.user_center_iv_close);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ForgetPasswordFragment rootFragment = new ForgetPasswordFragment();
        // Uses replace without addToBackStack, so the root page adds no back stack entry and back
        // on it finishes the activity.
        ft.replace(R.id.user_center_view, rootFragment);
        ft.commit();
    }

    public void setTitleVisable(boolean visiable) {
        if (visiable) {
            rlTitle.setVisibility(View.VISIBLE);
        } else {
            rlTitle.setVisibility(View.GONE);
        }
    }

    public void setBackIconVisiable(boolean visiable) {
        Log.e("ForgetPasswordActivity", "visible=" + visiable);
        if (visiable) {
            ivback.setVisibility(View.VISIBLE);
        } else {
            ivback.setVisibility(View.GONE);
        }
    }

    public void setChangeCloseBtnColor(boolean isOrange) {
        if (isOrange) {
            ivClose.setImageResource(R.drawable.home_close_orange);
        } else {
            ivClose.setImageResource(R.drawable.home_close);
        }
    }

    public void setHomeTitle(String title) {
        tvTitle.setText(title);
    }

    public void setHomeTitle(int title) {
        tvTitle.setText(title);
    }
}
