/*
 * Searches help Q&A entries by keyword and opens a detail screen for a chosen result. initView
 * wires the views, focuses the input and opens the keyboard through SoftKeyboard. A search runs
 * only on the send or Enter editor action, posting the trimmed keyword to /QA/QASearch. Results
 * replace datas and the adapter's list, and the rl_bg panel appears when nothing matches or the
 * code is not 200. Cancel hides the keyboard and pops the back stack, and hiding this fragment
 * hides the keyboard too.
 */
package com.dalnovo.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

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
import com.dalnovo.utils.SoftKeyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHelpFragment extends BaseFragment {
    public static final String TAG = "SearchFragment";
    private Context context;
    private QAListadapter adapter;
    /**
     * Self-reference set in initView so the anonymous item listener can hide this fragment in its
     * transaction.
     */
    private SearchHelpFragment instance;
    /**
     * Replaced by each code-200 response and handed to the adapter. Item taps index into it, so it
     * has to be the same list the adapter shows.
     */
    private List<QADataModle> datas;
    private ImageView ivClear;
    private EditText etContent;
    private TextView tvBack;
    private ListView lv;
    private LinearLayout mainLayout;
    private RelativeLayout rl;

    /**
     * Built in initView inside a try block. The item listener closes the keyboard through it.
     */
    SoftKeyboard softKeyboard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context must be set before initView, because every view lookup uses it.
        context = mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(this.context,"ilong_frag_search"), container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        instance = this;
        mainLayout = (LinearLayout) view.findViewById(ResUtil.getId(context,"ll_search"));
        ivClear = (ImageView) view.findViewById(ResUtil.getId(context,"iv_clear"));
        etContent = (EditText) view.findViewById(ResUtil.getId(context,"et_search"));
        tvBack = (TextView) view.findViewById(ResUtil.getId(context,"tv_cancel"));
        lv = (ListView) view.findViewById(ResUtil.getId(this.context,"lv"));
        rl = (RelativeLayout) view.findViewById(ResUtil.getId(this.context,"rl_bg"));

        // An empty list goes to the adapter, so no rows show until the first search returns.
        datas = new ArrayList<>();
        adapter = new QAListadapter(mActivity, datas);
        // The input gets focus, and the keyboard is opened as soon as the view is built.
        etContent.requestFocus();
        try {
            InputMethodManager inputMethodManager =  (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            softKeyboard = new SoftKeyboard(mainLayout, inputMethodManager);
            // Any exception from the SoftKeyboard setup is caught and printed, so the view is
            // still returned.
            softKeyboard.unRegisterSoftKeyboardCallback();
            softKeyboard.openSoftKeyboard();
        }catch (Exception e){
            e.printStackTrace();
        }
        lv.setAdapter(adapter);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etContent.clearFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etContent.getWindowToken(),0); //强制隐藏键盘
                // Pops every entry down to and including the one named with this class name,
                // closing any screens added above it along with this one.
                getFragmentManager().popBackStackImmediate(SearchHelpFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text leaves the results as they are, because a new search runs only
                // on the editor action.
                etContent.setText("");
            }
        });

        etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Searches once on the IME send action or an Enter key press (its down event):
                // returning true keeps the editor from turning the send action into Enter key
                // events; other events keep the editor's default handling.
                if (((action == EditorInfo.IME_ACTION_SEND) || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    searchList();
                    return true;
                }
                return false;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Focus is cleared and the keyboard closed before the detail screen covers the
                // list.
                etContent.clearFocus();
                softKeyboard.closeSoftKeyboard();

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Bundle b = new Bundle();
                HelpDetialFragment f = new HelpDetialFragment();
                // The new detail fragment gets the tapped entry's id under "id". This fragment is
                // hidden, not removed, and the back-stack entry named after HelpDetialFragment
                // lets a pop show these results again.
                ft.add(ResUtil.getId(context,"fl_view"), f, HelpDetialFragment.class.getName());
                b.putString("id", datas.get(position).getId());
                f.setArguments(b);
                ft.show(f);
                ft.hide(instance);
                ft.addToBackStack(HelpDetialFragment.class.getName());
                ft.commit();
            }
        });
    }


    /**
     * Empty or whitespace-only input sends nothing. Otherwise the keyword goes out trimmed, so "
     * faq " is sent as "faq".
     */
    private void searchList(){
        String keyword = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        String url = CSSDK.getInstance().getApiUrl() + "/QA/QASearch";
        Map<String,Object> map = new HashMap<>();
        map.put("token", CSSDK.getInstance().getToken());
        map.put("keyword",keyword);

        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().post(mActivity,url,map,new NetListener(){
            @Override
            public void onSuccess(Object requestTag, String result) {
                Logd.i(result);
                ReqQADataModle reqQADataModle = JSON.parseObject(result,ReqQADataModle.class);
                // Code 200 with entries shows the list. Code 200 with none shows the rl_bg panel.
                // Any other code also shows rl_bg but leaves the earlier results in datas and in
                // the adapter.
                if(reqQADataModle.getCode() == 200){
                    datas = reqQADataModle.getData();
                    adapter.setDatas(datas);
                    Logd.i("搜索到的结果条数:" + datas.size());
                    if(datas.size() == 0){
                        lv.setVisibility(View.GONE);
                        rl.setVisibility(View.VISIBLE);
                    }else{
                        lv.setVisibility(View.VISIBLE);
                        rl.setVisibility(View.GONE);
                    }
                }else{
                    lv.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);
                }
                LoadingDialogHelper.stopProgressDialog();
            }
            @Override
            public void onFailure(Object requestTag, Exception e) {
                e.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(context,"network_anomaly"),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logd.i(hidden + "");
        if (hidden) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etContent.getWindowToken(),0);
        }
    }
}
