/*
 * Shows the progress history of one ticket, whose serial arrives in the "id" argument, and acts on
 * taps from the progress rows. onCreateView reads the serial and sets up the RecyclerView, passing
 * this fragment to the adapter as its click listener. It then calls getTicketPregress, which fills
 * mList and the adapter's mainData from /Ticket/progress. onClick can open a new-ticket form
 * linked to the first progress entry, switch on the evaluation view, or open a detail screen for a
 * row's serial.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.TicketProgressAdapter;
import com.dalnovo.inf.FragmentListener;
import com.dalnovo.inf.NetListener;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的工单进度
 *
 */
public class MyTicketProgressFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "MyTicketProgress";
    private Context mContext;
    /**
     * Serial of the ticket shown here. It is replaced from the arguments in onCreateView and sent
     * as the id parameter.
     */
    private String mSerial = "";
    private TicketProgressAdapter mAdapter;
    /**
     * The adapter holds this same list instance. Responses clear and refill it instead of
     * replacing it, so notifyDataSetChanged shows the new rows.
     */
    private List<TicketDetialFirstModle.DataBean.ProgressBean> mList = new ArrayList<>();
    /**
     * Last code-200 response. addTicket reads its first progress entry, so opening the form
     * depends on a successful load having set it.
     */
    TicketDetialFirstModle mainData;

    /**
     * Reloads the progress when the notified tag is "MyTicketProgressFragment".
     */
    private FragmentListener mFragmentListener = new FragmentListener() {
        @Override
        public void onDestroy(String tag) {
            if (tag.equals("MyTicketProgressFragment")){
                getTicketPregress();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        CSSDK.getInstance().addListener("MyTicketProgressFragment", mFragmentListener);
        mContext = mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(mContext,"ilong_frag_myticket_progress"), container, false);
        Bundle b = getArguments();

        // MyTicketFragment's row tap puts this key in the Bundle before adding the fragment.
        mSerial = b.getString("id");

        initView(view);
        // This only logs whether state was restored; the progress is fetched either way.
        if(savedInstanceState!=null) {
            Logd.e(TAG,"savedInstanceState != null");
        }else{
            Logd.e(TAG,"savedInstanceState == null");
        }
        getTicketPregress();
        return view;
    }


    private void initView(View view) {
        TextView tvTitle = view.findViewById(ResUtil.getId(mContext, "actionBar_tv_title"));
        tvTitle.setText(getResources().getString(ResUtil.getStringId(mContext, "ilong_ticket_progress_title")));
        ImageView back = view.findViewById(ResUtil.getId(mContext,"actionBar_iv_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // popBackStackImmediate reverses the transaction that added this screen and hid
                // MainFragment.instance.
                getFragmentManager().popBackStackImmediate();
            }
        });
        View rl_msg = view.findViewById(ResUtil.getId(mContext, "actionBar_rl_msg"));
        rl_msg.setVisibility(View.GONE);
        RecyclerView recycler_ticket_progress = view.findViewById(ResUtil.getId(mContext, "recycler_ticket_progress"));
        recycler_ticket_progress.setLayoutManager(new LinearLayoutManager(mContext));
        // This fragment goes to the adapter as a View.OnClickListener. onClick below reacts to
        // views whose ID is ll_notDeal_nice or ll_notDeal_bad, or whose tag is a ProgressBean.
        mAdapter = new TicketProgressAdapter(mActivity, mList, this);
        recycler_ticket_progress.setAdapter(mAdapter);
    }


    /**
     * Requests /Ticket/progress for mSerial. On code 200, the response becomes mainData and is
     * shared with the adapter, and its progress list replaces mList's contents. Other codes and
     * exceptions are only logged, and the dialog is stopped on every path.
     */
    private void getTicketPregress(){
        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/progress";
        Map<String,Object> map = new HashMap<>();
        map.put("token", CSSDK.getInstance().getToken());
        map.put("id",mSerial);
        Logd.i("getTicketPregress, ticketId: " + mSerial);
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().get(mActivity,url,map,new NetListener(){
            @Override
            public void onSuccess(Object requestTag, String result) {
                try {
                    Logd.i(result);
                    int code =JSON.parseObject(result).getIntValue("code");
                    if(code == 200){
                        TicketDetialFirstModle modle = JSON.parseObject(result,TicketDetialFirstModle.class);
                        mainData = modle;
                        mAdapter.mainData = mainData;
                        String scoreStr = mainData.getData().getScore();
                        // A null or empty score leaves showEvaluate as it was. A score such as "5"
                        // sets it to true before the redraw below.
                        if (scoreStr != null && scoreStr.length() > 0) {
                            mAdapter.showEvaluate = true;
                        }
                        mList.clear();
                        mList.addAll(modle.getData().getProgress());
                        mAdapter.notifyDataSetChanged();
                    }else{
                        Logd.e(TAG, "/Ticket/progress " + " error");
                    }
                } catch (Exception e) {
                    Logd.i(e.toString());
                    e.printStackTrace();
                }finally {
                    LoadingDialogHelper.stopProgressDialog();
                }
            }
            @Override
            public void onFailure(Object requestTag, Exception e) {
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        Object tag = v.getTag();
        // The IDs are resolved at click time, so vId is compared with the ids named
        // ll_notDeal_nice and ll_notDeal_bad.
        int notDeal_nice = ResUtil.getId(mActivity, "ll_notDeal_nice");
        int notDeal_bad = ResUtil.getId(mActivity, "ll_notDeal_bad");
        Logd.e(TAG, tag.toString() +  ", " + vId + ", " + notDeal_nice + ", " + notDeal_bad);
        // bad opens the new-ticket form, while nice sets showEvaluate and redraws the list.
        if (vId == notDeal_bad) {
            addTicket();
        } else if(vId == notDeal_nice) {
            mAdapter.showEvaluate = true;
            mAdapter.notifyDataSetChanged();
        }
        // The tag check is separate from the ID checks, so any view tagged with a ProgressBean
        // opens that entry's detail screen whatever its ID.
        if (tag instanceof TicketDetialFirstModle.DataBean.ProgressBean) {
            toDetail(((TicketDetialFirstModle.DataBean.ProgressBean) tag).getSerial());
        }

    }

    /**
     * Adds a new MyTicketDetialFragment with the serial under "id", shows it, hides
     * MainFragment.instance and records the step on the back stack.
     */
    private void toDetail(String serial) {
        String name = MyTicketDetialFragment.class.getName();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = new MyTicketDetialFragment();
        ft.add(ResUtil.getId(mActivity,"fl_view"), f, name);
        Bundle b = new Bundle();
        b.putString("id", serial);
        f.setArguments(b);
        ft.show(f).hide(MainFragment.instance)
                .addToBackStack(null).commit();
    }


    /**
     * Reuses a TicketDetialFragment already registered under its class-name tag, or adds a new
     * one. The form receives a TicketModle with id "0", isAdd set to true, and pid set to the
     * serial of the first progress entry in mainData. The back-stack entry is named after that
     * class.
     */
    private void addTicket(){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Bundle b = new Bundle();
        Fragment f = fm.findFragmentByTag(TicketDetialFragment.class.getName());
        if (f == null) {
            f = new TicketDetialFragment();
            ft.add(ResUtil.getId(mActivity,"fl_view"), f,TicketDetialFragment.class.getName());
        }
        ft.hide(this);
        TicketModle ticketModle = new TicketModle();
        ticketModle.setId("0");
        ticketModle.setPid(mainData.getData().getProgress().get(0).getSerial());
        ticketModle.isAdd = true;
        b.putSerializable("data", ticketModle);
        f.setArguments(b);
        ft.hide(this).show(f).addToBackStack(TicketDetialFragment.class.getName()).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the SDK no longer calls this closed screen back
        CSSDK.getInstance().addListener("MyTicketProgressFragment", null);
        CSSDK.getInstance().notifyDestroy("MyTicketFragment"); //更新列表
    }
}
