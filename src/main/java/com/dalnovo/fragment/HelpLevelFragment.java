package com.dalnovo.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.QAListadapter;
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

public class HelpLevelFragment extends BaseFragment {
    public static final String DATAS = "datas";
    public static final String UI_LEVEL = "level";
    public static final int UI_LEVEL_1 = 1;
    public static final int UI_LEVEL_2 = 2;
    public static final int UI_LEVEL_3 = 3;
    private Button btn;
    private ListView lv;
    private Context context;
    private ArrayList<QADataModle> datas;
    private QAListadapter adapter;
    private HelpLevelFragment instance;
    private int thisLevel = 0;
    public HelpLevelFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_main_help_level"), container, false);
        initDatas();
        initView(view);
        return view;
    }

    private void initDatas() {
        instance = this;
        thisLevel = getArguments().getInt(UI_LEVEL);
        datas = (ArrayList<QADataModle>) getArguments().getSerializable(DATAS);
    }

    private void initView(View view) {
        lv = (ListView) view.findViewById(ResUtil.getId(context, "lv"));
        adapter = new QAListadapter(mActivity, datas);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(thisLevel == UI_LEVEL_1 && datas.get(position).getChild() == null)
                    Toast.makeText(mActivity, ResUtil.getStringId(context, "search_cannot"), Toast.LENGTH_SHORT).show();
                else
                    changeUI(datas.get(position));
            }
        });

    }

    private void changeUI(final QADataModle modle) {
        if (thisLevel == UI_LEVEL_1) {
            Logd.i("changeUI:"+modle.toString());
            changFragment(modle.getChild(), false, null);
        }else if (thisLevel == UI_LEVEL_2) {
            String url = CSSDK.getInstance().getApiUrl() + "/QA/QAList";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", CSSDK.getInstance().getToken());
            params.put("id", modle.getId());
            LoadingDialogHelper.startProgressDialog(mActivity);
            OKHttp3Helper.getInstance().get(mActivity, url, params, new NetListener() {
                @Override
                public void onSuccess(Object tag, String response) {
                    try {
                        ReqQADataModle result = JSON.parseObject(response, ReqQADataModle.class);
                        if (result.getCode() == 200) {
                            changFragment(result.getData(), false, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, ResUtil.getStringId(context, "network_anomaly"), Toast.LENGTH_SHORT).show();
                    }finally {
                        LoadingDialogHelper.stopProgressDialog();
                    }
                }

                @Override
                public void onFailure(Object tag, Exception e) {
                    LoadingDialogHelper.stopProgressDialog();
                    Toast.makeText(mActivity, ResUtil.getStringId(context, "network_anomaly"), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (thisLevel == UI_LEVEL_3) {
            changFragment(null, true, modle.getId());
        }
    }

    private void changFragment(List<QADataModle> list, boolean isDetail, String id) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        if (isDetail) {
            HelpDetialFragment detialF =  new HelpDetialFragment();
            transaction.add(ResUtil.getId(context, "fl_view"), detialF, HelpDetialFragment.class.getName());
            bundle.putString("id", id);
            detialF.setArguments(bundle);
            transaction.show(detialF);
            transaction.addToBackStack(null);
            transaction.hide(MainFragment.instance);
        } else {
            int level = thisLevel+1;
            HelpLevelFragment child = new HelpLevelFragment();
            transaction.add(ResUtil.getId(context, "fl_help_content"), child, level+"");
            bundle.putInt(UI_LEVEL, level);
            bundle.putSerializable(DATAS, (ArrayList)list);
            child.setArguments(bundle);
            transaction.show(child);
            transaction.addToBackStack(level+"");
            transaction.hide(instance);
        }
        transaction.commit();
    }
}
