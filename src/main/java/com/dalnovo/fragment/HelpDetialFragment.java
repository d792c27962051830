/*
 * Shows one help question by id. onCreateView inflates the layout, registers with MsgHelper for
 * unread-count updates and wires the views, then fetches the question from the QA endpoint to fill
 * in its title and content. Two feedback buttons post whether the answer helped; once the server
 * replies with code "200", the choice row is replaced by a result row and both buttons are
 * disabled. The title bar shows the unread count, goes back by popping the back stack, or hides
 * this fragment and opens the chat screen through CSSDK.
 */
package com.dalnovo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.inf.NetListener;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.ReqQADetialModel;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.MsgHelper;

import java.util.HashMap;
import java.util.Map;

public class HelpDetialFragment extends BaseFragment {
    private static final String TAG = "HelpDetialFragment";
    public static final String ID = "id";
    private String detialId;
    private TextView tvTitle;
    private TextView tvContent;
    private View view;
    private TextView tvDeal;
    private LinearLayout llIsDeal;
    private LinearLayout llNotDeal;
    private LinearLayout lldealNice;
    private LinearLayout lldealBad;
    private ImageView ivBack;
    private TextView msgNumb;
    private RelativeLayout rlGetMsg;
    private ImageView ivMessage;
    private Context context;
    /**
     * Static reference, overwritten in initView by each newly created view; the message button
     * uses it to hide this fragment.
     */
    public static HelpDetialFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is the same object as mActivity. It must be set before initView and
        // getDetialDatas, which use it for resource lookups.
        context = mActivity;
        view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_help_detial"), container, false);
        // Registration makes onMsgReceived update the badge while this fragment is registered.
        MsgHelper.getInstance().addMsgReceiver(this);
        initView(view);
        getDetialDatas();
        return view;
    }


    private void getDetialDatas() {
        // The fragment must be created with an arguments bundle holding "id", the key also exposed
        // as ID. A missing bundle throws here. The id is kept in detialId so sendHelpful can send
        // it.
        detialId = getArguments().getString("id");

        final String url = CSSDK.getInstance().getApiUrl() + "/QA/QA";
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("id", detialId);

        // The progress dialog started here is stopped on both the success and the failure path.
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().get(mActivity, url, params, new NetListener() {
            @Override
            public void onSuccess(Object tag, String response) {
                // The JSON body is parsed into ReqQADetialModel, and its data bean supplies the
                // title and content.
                ReqQADetialModel.DataBean bean = JSON.parseObject(response, ReqQADetialModel.class).getData();
                bindData(bean);
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                LoadingDialogHelper.stopProgressDialog();
                // Failure leaves the title and content empty and shows a network-error toast.
                Toast.makeText(mActivity, ResUtil.getStringId(context, "network_anomaly"), Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void initView(View view) {
        // Set before dealTile wires the message button, which hides the fragment through this
        // field.
        instance = this;
        dealTile(view);

        tvTitle = ((TextView) view.findViewById(ResUtil.getId(context, "tv_help_title")));
        tvContent = ((TextView) view.findViewById(ResUtil.getId(context, "tv_help_content")));

        tvDeal = ((TextView) view.findViewById(ResUtil.getId(context, "deal_txt")));

        llIsDeal = ((LinearLayout) view.findViewById(ResUtil.getId(context, "ll_isDeal")));
        llNotDeal = ((LinearLayout) view.findViewById(ResUtil.getId(context, "ll_notDeal")));
        lldealNice = ((LinearLayout) view.findViewById(ResUtil.getId(context, "ll_notDeal_nice")));
        lldealBad = ((LinearLayout) view.findViewById(ResUtil.getId(context, "ll_notDeal_bad")));
        // Both buttons start enabled, and a successful reply disables them. That allows one
        // accepted vote per view creation, while a failed send leaves them clickable.
        lldealNice.setEnabled(true);
        lldealBad.setEnabled(true);

        lldealNice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A useful vote sends helpful=1. On success the choice row is hidden and the
                // result row shows the "nice" text. onFail does nothing, so the row stays as it
                // was.
                sendHelpful(true, new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        llNotDeal.setVisibility(View.GONE);
                        llIsDeal.setVisibility(View.VISIBLE);
                        lldealNice.setEnabled(false);
                        lldealBad.setEnabled(false);
                        tvDeal.setText(ResUtil.getStringId(context, "help_deal_finish_nice"));
                    }

                    @Override
                    public void onFail(Object o) {

                    }
                });

            }
        });

        lldealBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as above with helpful=0 and the "bad" result text.
                sendHelpful(false, new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        llNotDeal.setVisibility(View.GONE);
                        llIsDeal.setVisibility(View.VISIBLE);
                        lldealNice.setEnabled(false);
                        lldealBad.setEnabled(false);
                        tvDeal.setText(ResUtil.getStringId(context, "help_deal_finish_bad"));
                    }

                    @Override
                    public void onFail(Object o) {

                    }
                });

            }
        });
    }

    private void bindData(ReqQADetialModel.DataBean bean) {
        tvTitle.setText(bean.getTitle());
        tvContent.setText(bean.getContent());

    }

    /**
     * 发送帮助有用的反馈
     *
     * @param isNice
     */
    private void sendHelpful(boolean isNice, final QACallback callback) {
        final String url = CSSDK.getInstance().getApiUrl() + "/QA/helpful";
        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("id", detialId);
        // The server receives the vote as an integer, 1 for helpful and 0 for not helpful.
        if (isNice) {
            params.put("helpful", 1);
        } else {
            params.put("helpful", 0);
        }
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().post(mActivity, url, params, new NetListener() {
            @Override
            public void onSuccess(Object tag, String response) {
                JSONObject jo = JSON.parseObject(response);
                // The code is compared as the string "200". Any other code only closes the
                // progress dialog, and the buttons stay active.
                if (jo.getString("code").equals("200")) {
                    callback.onSuccess("");
                }
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                e.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(context, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dealTile(View view) {
        ivBack = ((ImageView) view.findViewById(ResUtil.getId(context, "actionBar_iv_back")));
        ivMessage = ((ImageView) view.findViewById(ResUtil.getId(context, "actionBar_iv_message")));
        TextView tvBarTitle = ((TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_title")));
        rlGetMsg = ((RelativeLayout) view.findViewById(ResUtil.getId(context, "actionBar_rl_msg")));
        msgNumb = ((TextView) view.findViewById(ResUtil.getId(context, "actionBar_tv_msgNumb")));

        // The badge starts from the shared static count. For example, 3 shows "3", while 0 hides
        // the badge.
        int num = MsgHelper.msgNumb;
        msgNumb.setText("" + num);
        if (num == 0) {
            msgNumb.setVisibility(View.GONE);
        } else {
            msgNumb.setVisibility(View.VISIBLE);
        }

        tvBarTitle.setText(ResUtil.getStringId(context, "help_detial"));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back undoes the top back-stack transaction, which returns to the screen that
                // opened this fragment.
                getFragmentManager().popBackStack();
            }
        });

        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides this fragment and then passes MainFragment.instance to
                // CSSDK.changeCustomerORChat.
                getFragmentManager().beginTransaction().hide(HelpDetialFragment.instance).commit();
                CSSDK.changeCustomerORChat(mActivity, MainFragment.instance);
            }
        });

    }

    @Override
    public void onMsgReceived(Object msg) {
        // The message is shown as its String.valueOf text, and the badge is hidden only when that
        // text is exactly "0".
        msgNumb.setText(String.valueOf(msg));
        if(String.valueOf(msg).equals("0")){
            msgNumb.setVisibility(View.GONE);
        }else{
            msgNumb.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public String getKey() {
        return this.getClass().getName();
    }
}
