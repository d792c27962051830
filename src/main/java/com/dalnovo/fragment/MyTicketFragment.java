/*
 * Shows the user's tickets as a list loaded from the server. The list is filtered locally as the
 * search text changes, and tapping a row opens that ticket's progress screen. onCreateView
 * registers a reload listener, builds the views in initView and then calls bindData. bindData
 * requests page 1 with size 100 and then shows one of three states: the list, the rl_bg panel on
 * code 201, or the no-network panel otherwise. The full result stays in datas, while searchList
 * gives only filtered copies to the adapter, so clearing the text brings the whole list back.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.TicketAdapter;
import com.dalnovo.inf.FragmentListener;
import com.dalnovo.inf.NetListener;
import com.dalnovo.model.ReqMyTicketModle;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的工单fragment
 *
 */
public class MyTicketFragment extends BaseFragment {

    private ListView lv;
    private Context context;
    private ImageView iv;
    private ScrollView rl;
    private EditText etSearch;
    private TicketAdapter adapter;
    private LinearLayout llSearch;
    private Button button;
    private ScrollView rl_nonetWork;
    private ScrollView rl_nosearchresult;
    /**
     * Full ticket list from the last code-200 response. Every search filters this list, even when
     * the adapter is showing a filtered subset. It starts empty so the adapter has a list before
     * the first response arrives.
     */
    private ArrayList<ReqMyTicketModle.DataBean.ListBean> datas = new ArrayList<>();
    private MyTicketFragment instance;

    /**
     * Reloads the list when the notified tag is "MyTicketFragment", which is the tag
     * MyTicketProgressFragment.onDestroy passes to CSSDK.notifyDestroy.
     */
    private FragmentListener mFragmentListener = new FragmentListener() {
        @Override
        public void onDestroy(String tag) {
            if (tag.equals("MyTicketFragment")){
                bindData();
            }
        }
    };



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The key matches the tag the listener compares. It is registered each time the view is
        // created.
        CSSDK.getInstance().addListener("MyTicketFragment", mFragmentListener);
        // context must be set before initView, because every view lookup and the adapter
        // construction use it.
        context = mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(this.context,"ilong_frag_main_myticket"), container, false);
        initView(view);
        // Loading starts as soon as the view exists, so the list stays empty until the response
        // arrives.
        bindData();
        return view;
    }

    private void initView(View view) {
        lv = (ListView) view.findViewById(ResUtil.getId(this.context,"lv"));
        iv = (ImageView) view.findViewById(ResUtil.getId(this.context,"iv_del"));
        rl = (ScrollView) view.findViewById(ResUtil.getId(this.context,"rl_bg"));
        rl_nonetWork = (ScrollView) view.findViewById(ResUtil.getId(this.context,"rl_bg_nonetwork"));
        rl_nosearchresult = (ScrollView) view.findViewById(ResUtil.getId(this.context,"rl_bg_nosearchresult"));
        etSearch = (EditText) view.findViewById(ResUtil.getId(this.context,"et"));
        llSearch = (LinearLayout) view.findViewById(ResUtil.getId(this.context,"ll_search"));
        button = (Button) view.findViewById(ResUtil.getId(this.context, "btn"));
        // The adapter starts with datas. Later loads and searches replace what it shows through
        // setDatas, not by changing this list.
        adapter = new TicketAdapter(mActivity,datas);
        lv.setAdapter(adapter);

        // With touch focus off, a tap alone does not focus the box. Only the click handlers below
        // turn focus back on.
        etSearch.setFocusableInTouchMode(false);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setFocusableInTouchMode(true);
                etSearch.requestFocus();
            }
        });
        // Clearing the text fires onTextChanged with length 0, which restores the full list and
        // hides the no-result panel.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
            }
        });
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setFocusableInTouchMode(true);
                // Once editing starts, the search bar's content moves to the left edge.
                llSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                etSearch.requestFocus();
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Logd.i(charSequence + "");
                Logd.i(count + "");
                // Empty text restores the full list, and any other text filters it. For example,
                // typing "ab" and then deleting both characters ends at length 0 with every ticket
                // shown again.
                if(charSequence.length() == 0 ){
                    adapter.setDatas(datas);
                    rl_nosearchresult.setVisibility(View.GONE);
                }else{
                    String key = etSearch.getText().toString();
                    if(!TextUtils.isEmpty(key)) {
                        // Each change searches the whole datas list again, not the previous
                        // matches, so deleting a character widens the result.
                        searchList(key);
                    }else{
                        adapter.setDatas(datas);
                        rl_nosearchresult.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The progress fragment's class name is used as its transaction tag.
                String name = MyTicketProgressFragment.class.getName();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // A new progress fragment is added on every tap. Because the transaction also
                // hides MainFragment.instance and goes on the back stack, popping it reverses both
                // steps.
                Fragment f = new MyTicketProgressFragment();
                ft.add(ResUtil.getId(context,"fl_view"), f, name);
                // The row's serial is passed under "id". MyTicketProgressFragment reads that key
                // in onCreateView and sends it as the id of its progress request.
                Bundle b = new Bundle();
                // the row tapped is one of the list shown, which a search may have filtered
                b.putString("id", adapter.getDatas().get(position).getSerial());
                f.setArguments(b);
                ft.show(f).hide(MainFragment.instance)
                        .addToBackStack(null).commit();
                Logd.i("数量1：" + mActivity.getFragmentManager().getBackStackEntryCount());
            }
        });
        // The button reruns bindData, which reloads the tickets and resets which panel is visible.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindData();
            }
        });

    }

    /**
     * Splits the key into one-character strings and keeps each ticket whose hasStr accepts that
     * array; for example, "a1" becomes {"a","1"}. The model decides what counts as a match.
     * Matches go only to the adapter, so datas stays whole. An empty result shows the no-result
     * panel, and any match hides it.
     */
    private void searchList(String key) {
        Logd.i("搜索");
        List<ReqMyTicketModle.DataBean.ListBean> matches = new ArrayList<>();
        char[] chars = key.toCharArray();
        String[] keys = new String[chars.length];
        for (int i = 0; i < chars.length;i++){
            keys[i] = chars[i] + "";
        }
        for (ReqMyTicketModle.DataBean.ListBean ticket : datas){
            if(ticket.hasStr(keys)){
                matches.add(ticket);
            }
        }
        Logd.i(matches.size() + "");
        adapter.setDatas(matches);
        if(matches.size()>0){
            rl_nosearchresult.setVisibility(View.GONE);
        }else{
            rl_nosearchresult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests page 1 with size 100, using the SDK's token. No other page is requested in this
     * class.
     */
    private void bindData() {
        instance = this;
        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/lists";
        Map<String,Object> map = new HashMap<>();
        map.put("token", CSSDK.getInstance().getToken());
        map.put("page",1);
        map.put("size",100);
        // The dialog started here is stopped on every outcome: in the finally block on success,
        // and directly in onFailure.
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().get(mActivity,url,map,new NetListener(){
            @Override
            public void onSuccess(Object requestTag, String result) {
                Logd.i(result);
                try {
                    int code = JSON.parseObject(result).getIntValue("code");
                    // Code 200 parses the full model, replaces datas and shows the list. Code 201
                    // hides the list and shows the rl_bg panel. Any other code shows the
                    // no-network panel.
                    if(code == 200){
                        ReqMyTicketModle reqMyTicketModle = JSON.parseObject(result, ReqMyTicketModle.class);
                        Logd.i(reqMyTicketModle.toString());
                        rl_nonetWork.setVisibility(View.GONE);
                        // datas is replaced by the response's list object, not refilled. If the
                        // parsed list is not an ArrayList, the cast throws and the catch below
                        // shows the no-network panel.
                        datas = (ArrayList<ReqMyTicketModle.DataBean.ListBean>) reqMyTicketModle.getData().getList();
                        Logd.i(reqMyTicketModle.getData() + "");
                        rl.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                        adapter.setDatas(datas);
                    }else if(code == 201){
                        rl_nonetWork.setVisibility(View.GONE);
                        rl.setVisibility(View.VISIBLE);
                        lv.setVisibility(View.GONE);
                    }else{
                        rl_nonetWork.setVisibility(View.VISIBLE);
                        rl.setVisibility(View.GONE);
                        lv.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    rl_nonetWork.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.GONE);
                    lv.setVisibility(View.GONE);
                }finally {
                    LoadingDialogHelper.stopProgressDialog();
                }
            }
            @Override
            public void onFailure(Object requestTag, Exception e) {
                LoadingDialogHelper.stopProgressDialog();
                rl_nonetWork.setVisibility(View.VISIBLE);
                rl.setVisibility(View.GONE);
                lv.setVisibility(View.GONE);
            }
        });
    }

}
