package com.dalnovo.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovo.CSSDK;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.MsgHelper;

public class MainFragment extends BaseFragment implements View.OnClickListener{

    public final static String TAG = "MainFragment";

    private Button btnHelpCenter;
    private Button btnMyQuiz;

    public static MainFragment instance;

    private Context context;

    private FragmentManager fm;
    private Fragment helpCenterFragment;
    private Fragment myQuizFragment;

    public final static int HELP_CENTER_TYPE = 1;
    public final static int MY_QUIZ_TYPE = 2;
    public int currentFragmentType = -1;

    private TextView msgNumb;

    public MainFragment() {  }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        context = mActivity;
        View v = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_main"), container, false);
        MsgHelper.getInstance().addMsgReceiver(this);
        initView(v);

        if (savedInstanceState != null) {
            Logd.e(TAG, "savedInstanceState != null");
            int savedType = savedInstanceState.getInt("currentFragmentType");
            helpCenterFragment = fm.findFragmentByTag(HELP_CENTER_TYPE+"");
            myQuizFragment = fm.findFragmentByTag(MyTicketFragment.class.getName());

            if (savedType > 0)
                loadFragment(savedType);
        } else {
            loadFragment(HELP_CENTER_TYPE);
        }
        return v;
    }

    private void initView(View v) {
        btnHelpCenter = (Button) v.findViewById(ResUtil.getId(context, "btn_help"));
        btnMyQuiz = (Button) v.findViewById(ResUtil.getId(context, "btn_quiz"));

        dealTitle(v);
        fm = getFragmentManager();

        btnHelpCenter.setOnClickListener(this);
        btnMyQuiz.setOnClickListener(this);
    }

    private void dealTitle(View v) {
        TextView title = (TextView) v.findViewById(ResUtil.getId(context, "actionBar_tv_title"));
        ImageView back = (ImageView) v.findViewById(ResUtil.getId(context, "actionBar_iv_back"));
        ImageView message = (ImageView) v.findViewById(ResUtil.getId(context, "actionBar_iv_message"));
        RelativeLayout msgLayout = (RelativeLayout) v.findViewById(ResUtil.getId(context, "actionBar_rl_msg"));
        msgNumb = (TextView) v.findViewById(ResUtil.getId(context, "actionBar_tv_msgNumb"));
        int msgNumbTemp = MsgHelper.getInstance().msgNumb;
        msgNumb.setText(msgNumbTemp+"");
        if (msgNumbTemp == 0)
            msgNumb.setVisibility(View.GONE);
        else
            msgNumb.setVisibility(View.VISIBLE);

        title.setText(ResUtil.getStringId(context,"actionbar_title"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = mActivity.getFragmentManager();
                int count = fm.getBackStackEntryCount();
                Logd.i("回退之前数量："+count);
                if (count == 0)
                    mActivity.finish();
                else
                    getFragmentManager().popBackStackImmediate(null, 0);
                Logd.i("回退之后数量："+ mActivity.getFragmentManager().getBackStackEntryCount());
            }
        });

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSSDK.changeCustomerORChat(mActivity, instance);
            }
        });

    }

    public void loadFragment(int fragmentType) {
        instance = this;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction =  fm.beginTransaction();

        if (fragmentType == HELP_CENTER_TYPE) {
            btnMyQuiz.setTextColor(getResources().getColor(ResUtil.getColorId(context, "colorTextOrange")));
            btnHelpCenter.setTextColor(Color.WHITE);
            btnHelpCenter.setBackgroundResource(ResUtil.getDrawableId(context, "title_btn_orange_toleft"));
            btnMyQuiz.setBackgroundResource(ResUtil.getDrawableId(context, "title_btn_white_toright"));
            helpCenterFragment = getFragmentManager().findFragmentByTag(HELP_CENTER_TYPE+"");
            if (helpCenterFragment == null) {
                helpCenterFragment = new HelpFragment();
                transaction.add(ResUtil.getId(context, "fl_main_content"), helpCenterFragment, HELP_CENTER_TYPE+"");
            } else {
                transaction.show(helpCenterFragment);
            }
            if (myQuizFragment != null)
                transaction.hide(myQuizFragment);
            currentFragmentType = HELP_CENTER_TYPE;
        } else {
            btnHelpCenter.setTextColor(getResources().getColor(ResUtil.getColorId(context, "colorTextOrange")));
            btnMyQuiz.setTextColor(Color.WHITE);
            btnMyQuiz.setBackgroundResource(ResUtil.getDrawableId(context, "title_btn_orange_toright"));
            btnHelpCenter.setBackgroundResource(ResUtil.getDrawableId(context, "title_btn_white_toleft"));
            myQuizFragment = getFragmentManager().findFragmentByTag(MyTicketFragment.class.getName());
            if (myQuizFragment != null) transaction.remove(myQuizFragment);

            myQuizFragment = new MyTicketFragment();
            transaction.add(ResUtil.getId(context, "fl_main_content"), myQuizFragment, MyTicketFragment.class.getName());
            transaction.show(myQuizFragment);
            if (helpCenterFragment != null) transaction.hide(helpCenterFragment);
            currentFragmentType = MY_QUIZ_TYPE;
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId(context, "btn_help"))
            loadFragment(HELP_CENTER_TYPE);
        else if (id == ResUtil.getId(context, "btn_quiz"))
            loadFragment(MY_QUIZ_TYPE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentFragmentType", currentFragmentType);
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }

    @Override
    public void onMsgReceived(Object msg) {
        super.onMsgReceived(msg);
        msgNumb.setText(String.valueOf(msg));
        if (String.valueOf(msg).equals("0")) {
            msgNumb.setVisibility(View.GONE);
        }else{
            msgNumb.setVisibility(View.VISIBLE);
        }
    }
}
