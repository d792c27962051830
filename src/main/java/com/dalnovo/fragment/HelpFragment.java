/*
 * Main help page. It wires the search, retry and ticket buttons, then loads the question category
 * list from the QAClassList endpoint. On a 200 reply it hands the list to a level-one
 * HelpLevelFragment inside fl_help_content and shows one of three areas: the content frame, an
 * empty-state view, or an error view. The search and ticket buttons reuse or add their fragment by
 * class-name tag in fl_view, hide MainFragment.instance, and push a back-stack entry so Back
 * restores the main screen.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.inf.NetListener;
import com.dalnovo.model.QADataModle;
import com.dalnovo.model.ReqQADataModle;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpFragment extends BaseFragment {
    public static final String TAG = "HelpFragment";
    private LinearLayout llSearch;
    private FrameLayout fl_help_content;
    private Context context;
    private HelpFragment instance;
    private View rLayout;
    private Button btn;
    private Button ticketBtn;
    private View svNoContent;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_main_help"), container, false);

        // Views and listeners are wired with or without saved state, before getData uses them.
        if (savedInstanceState != null) {
            Logd.e(TAG, "HelpFragment.savedInstanceState != null");
        }
        setView(view);

        getData();

        return view;
    }


    private void setView(View view) {
        // instance is a per-object field here, unlike the static one in HelpDetialFragment.
        instance = this;
        llSearch = (LinearLayout) view.findViewById(ResUtil.getId(context, "ll_search"));
        fl_help_content = (FrameLayout) view.findViewById(ResUtil.getId(context, "fl_help_content"));
        rLayout = view.findViewById(ResUtil.getId(context, "rl_bg"));
        btn = (Button) view.findViewById(ResUtil.getId(context, "btn"));
        ticketBtn = (Button) view.findViewById(ResUtil.getId(context, "ticket_btn"));
        svNoContent = view.findViewById(ResUtil.getId(context, "sv_noconten_bg"));

        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The lookup by tag reuses a SearchHelpFragment that was already added, so
                // repeated clicks do not stack duplicates. The same class name serves as both the
                // tag and the back-stack name.
                Fragment fg = fragmentManager.findFragmentByTag(SearchHelpFragment.class.getName());
                if (fg == null) {
                    fg = new SearchHelpFragment();
                    transaction.add(ResUtil.getId(context, "fl_view"), fg, SearchHelpFragment.class.getName());
                }

                transaction.show(fg);
                transaction.hide(MainFragment.instance);
                // The back-stack entry lets Back reverse both the show and the hide, which brings
                // MainFragment back.
                transaction.addToBackStack(SearchHelpFragment.class.getName());

                transaction.commit();

            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats the same request, and the callbacks switch the visible area again.
                getData();
            }
        });
        ticketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit only schedules the transaction, so the count logged after it can still
                // equal the count logged before.
                Logd.i("进入之前：" + mActivity.getFragmentManager().getBackStackEntryCount());
                String tag = TicketFragment.class.getName();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fg = fragmentManager.findFragmentByTag(tag);
                if (fg == null) {
                    fg = new TicketFragment();
                    transaction.add(ResUtil.getId(context, "fl_view"), fg, tag);
                }
                transaction.show(fg).hide(MainFragment.instance).addToBackStack(tag).commit();
                Logd.i("进入之后：" + mActivity.getFragmentManager().getBackStackEntryCount());
            }
        });
    }

    /**
     * Holds the list from the last 200 reply. It keeps its old value when a later reply has
     * another code.
     */
    List<QADataModle> datas;


    private void getData() {
        final String url = CSSDK.getInstance().getApiUrl() + "/QA/QAClassList";

        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().get(mActivity, url, params, new NetListener() {
            @Override
            public void onSuccess(Object tag, String response) {
                Logd.i(response);

                ReqQADataModle data = JSON.parseObject(response, ReqQADataModle.class);
                // Only a 200 reply replaces datas and shows the level fragment. With any other
                // code, the empty check below uses whatever list was loaded before, or null.
                if (data.getCode() == 200) {
                    datas = data.getData();

                    FragmentManager fragmentManager = mActivity.getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // An existing HelpLevelFragment found by tag is reused and given fresh
                    // arguments instead of adding a second one.
                    Fragment fg = fragmentManager.findFragmentByTag(HelpLevelFragment.class.getName());
                    if (fg == null) {
                        fg = new HelpLevelFragment();
                        transaction.add(ResUtil.getId(context, "fl_help_content"), fg, HelpLevelFragment.class.getName());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("level", HelpLevelFragment.UI_LEVEL_1);
                    // The list is cast to ArrayList so it can be stored in the Bundle as a
                    // Serializable.
                    bundle.putSerializable("datas", (ArrayList) datas);
                    fg.setArguments(bundle);

                    transaction.show(fg);

                    transaction.commit();
                }
                // A null or empty list, for example 0 categories, shows the empty-state view. Both
                // the error view and the content frame are hidden.
                if (datas == null || datas.size() == 0) {
                    svNoContent.setVisibility(View.VISIBLE);
                    rLayout.setVisibility(View.GONE);
                    fl_help_content.setVisibility(View.GONE);
                } else {
                    rLayout.setVisibility(View.GONE);
                    svNoContent.setVisibility(View.GONE);
                    fl_help_content.setVisibility(View.VISIBLE);
                }
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                e.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();

                // A network failure shows only the error background and hides the content and
                // empty views.
                svNoContent.setVisibility(View.GONE);
                rLayout.setVisibility(View.VISIBLE);
                fl_help_content.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates, so BaseFragment's logging still runs.
        super.onSaveInstanceState(outState);
    }
}
