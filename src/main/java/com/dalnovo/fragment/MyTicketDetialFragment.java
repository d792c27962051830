/*
 * Shows one support ticket's details and lets the user rate how it was handled. onCreateView loads
 * the rating labels, builds the views, then requests the ticket by the "id" argument; the reply
 * fills the text fields and image grid, picks panels by status, and shows any earlier rating. For
 * tickets whose status is not dealt or finished, getEVString loads the list of low-score reasons
 * into evaluateDatas, which the reason grid's span lookup and the submit handlers both read.
 * Submitting posts the score and chosen reason ids, then swaps the rating form for a summary of
 * the rating given.
 */
package com.dalnovo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.EvaluateAdapter;
import com.dalnovo.adapter.TicketImgRecyclerAdapter;
import com.dalnovo.control.EvaluateGridLayoutManager;
import com.dalnovo.inf.NetListener;
import com.dalnovo.model.ReqFeedbackModel;
import com.dalnovo.model.TicketDetialModle;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.MsgHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.activity.ImagePagerActivity;

/**
 * Class ： 提问详情
 */

public class MyTicketDetialFragment extends BaseFragment {

    /**
     * Log tag, also used when an image is opened.
     */
    private static final String TAG = MyTicketDetialFragment.class.getSimpleName();

    //全局的instance 方便获取方法
    public static MyTicketDetialFragment instance;

    /**
     * Status codes compared with the ticket's status string in dealSubTitle and bindData.
     */
    public static final String STATUE_CODE_NOTDEAL = "0";
    public static final String STATUE_CODE_DEALING = "1";
    public static final String STATUE_CODE_FINISHED = "2";
    /** 评价**/
    private LinearLayout llEva, llNotEva;
    /**
     * Rating labels, filled from string resources in onCreateView; level 1 is used for scores 0
     * and 1.
     */
    public String EVALUATE_LEVEL_1;//差评
    public String EVALUATE_LEVEL_2;//满意
    public String EVALUATE_LEVEL_3;//很满意
    private TextView tvEvDes;
    private TextView tvMyEva;
    private TextView tvMyEvaReason;

    /**
     * Host activity captured in onCreateView; every view lookup and toast goes through it.
     */
    private Context context;
    /**
     * Action bar 右侧消息数字
     **/
    private TextView msgNumb;

    private TextView tvContact, tvMyContent, tvResponse;
    /**
     * Reply panel, shown only when the ticket is finished.
     */
    private LinearLayout llResult;
    // 图片
    private RecyclerView recycler;
    /**
     * Image adapter built over ImgUrls, so URLs added in bindData belong to the list it was given.
     */
    private TicketImgRecyclerAdapter adapter;
    private List<String> ImgUrls = new ArrayList<>();
    // 详情id
    private String id;


    /**
     * 评价
     **/
    private RecyclerView reEvaluate;
    private RatingBar ratingBar;
    /**
     * Reason adapter; its selected ids are read by submitEva and doSubmit.
     */
    private EvaluateAdapter evAdapter;
    // 评价列表数据源
    private ArrayList<ReqFeedbackModel.DataBean.Feedback> evaluateDatas = new ArrayList<>();


    /**
     * The rating labels are loaded before initView because initEva shows level 3 at once, and
     * initView runs before bindData because the network callbacks write to the views it finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.mActivity;
        View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_myticket_detial"), container, false);
        // Requires a "id" argument; it is kept for both the detail request and the feedback
        // submission.
        id = getArguments().getString("id");

        EVALUATE_LEVEL_1 = context.getResources().getString(ResUtil.getStringId(context, "evaluate_worse"));
        EVALUATE_LEVEL_2 = context.getResources().getString(ResUtil.getStringId(context, "evaluate_good"));
        EVALUATE_LEVEL_3 = context.getResources().getString(ResUtil.getStringId(context, "evaluate_exellent"));
        // Registers for message counts delivered to onMsgReceived, which writes to msgNumb set up
        // in dealTitle.
        MsgHelper.getInstance().addMsgReceiver(this);
        initView(view);
        bindData(view, id);
        return view;
    }

    /**
     * Function : 标题
     */
    private void dealTitle(View view) {
        // Fills the shared action bar layout; views are looked up by resource name through
        // ResUtil.
        TextView tvTitle = (TextView) view.findViewById(ResUtil.getId(context, "actionBar_tv_title"));
        ImageView backView = (ImageView) view.findViewById(ResUtil.getId(context, "actionBar_iv_back"));

        ImageView msgView = (ImageView) view.findViewById(ResUtil.getId(context, "actionBar_iv_message"));
        msgNumb = (TextView) view.findViewById(ResUtil.getId(context, "actionBar_tv_msgNumb"));
        tvTitle.setText(ResUtil.getStringId(context, "myticket_detial"));

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logd.i("回退之前数量：" + mActivity.getFragmentManager().getBackStackEntryCount());
                // Back pops this fragment off the back stack right away instead of finishing the
                // activity.
                getFragmentManager().popBackStackImmediate();
            }
        });

        View msgLayout = view.findViewById(ResUtil.getId(context, "actionBar_rl_msg"));
        // The message-count area of the action bar is hidden on this screen.
        msgLayout.setVisibility(View.GONE);


    }

    /**
     * Function ： 问题内容 下面的子标题
     */
    private void dealSubTitle(View view, String content, String time, String statusText, String statusCode) {

        // Sets the header and chooses panels by status; it runs inside the detail request
        // callback, so every view it touches must already be bound.
        TextView tvTitle = (TextView) view.findViewById(ResUtil.getId(context, "tv_ticket"));
        TextView tvTime = (TextView) view.findViewById(ResUtil.getId(context, "tv_time"));
        TextView tvStatus = (TextView) view.findViewById(ResUtil.getId(context, "tv_dealResult"));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The time arrives as a string of seconds and is turned into milliseconds for the
        // formatter, so "60" becomes 60000 ms.
        String dateString = sdf.format(Long.parseLong(time) * 1000);
        tvTitle.setText(content);
        tvTime.setText(dateString);
        tvStatus.setText(statusText);

        // A status matching none of the three codes only changes the text, leaving colours and
        // panels as they were.
        if (statusCode.equals(STATUE_CODE_NOTDEAL)) {
            tvStatus.setTextColor(getResources().getColor(ResUtil.getColorId(context, "colorNotDeal")));
            llResult.setVisibility(View.GONE);
            llEva.setVisibility(View.GONE);
            // The reason list is loaded for pending and finished tickets; the dealing branch
            // neither loads it nor hides the summary panel.
            getEVString();
        } else if (statusCode.equals(STATUE_CODE_DEALING)) {
            tvStatus.setTextColor(getResources().getColor(ResUtil.getColorId(context, "colorIsDealing")));
            llResult.setVisibility(View.GONE);
        } else if (statusCode.equals(STATUE_CODE_FINISHED)) {
            tvStatus.setTextColor(getResources().getColor(ResUtil.getColorId(context, "colorFinish")));
            llResult.setVisibility(View.VISIBLE);
            llEva.setVisibility(View.GONE);
            getEVString();
        }
    }

    /**
     * Function : 初始化控件
     */
    private void initView(View view) {
        // The static instance always points at the last fragment whose views were built.
        instance = this;
        tvContact = (TextView) view.findViewById(ResUtil.getId(context, "tv_contact"));
        tvMyContent = (TextView) view.findViewById(ResUtil.getId(context, "tv_mycontent"));
        tvResponse = (TextView) view.findViewById(ResUtil.getId(context, "tv_response"));
        llResult = (LinearLayout) view.findViewById(ResUtil.getId(context, "ll_result"));
        // ====图片列表初始化===
        recycler = (RecyclerView) view.findViewById(ResUtil.getId(context, "rv_img"));
        adapter = new TicketImgRecyclerAdapter(mActivity, ImgUrls, false);
        // Thumbnails laid out five per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 5, GridLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickLitener(new TicketImgRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onImageClick(String url) {
                // Only a tap on an image does anything; text and delete taps are ignored in this
                // read-only view.
                imageOnClik(url);
            }

            @Override
            public void onTextClick(String content) {

            }

            @Override
            public void onDelCick(String url) {

            }
        });
        initEva(view);
        dealTitle(view);
    }

    /**
     * Function : 初始化 评价
     */
    private void initEva(View view) {

        //加载解决方案
        llEva = view.findViewById(ResUtil.getId(context, "ll_eva"));
        // llEva holds the summary of a rating already given, llNotEva the form for giving one.
        llNotEva = view.findViewById(ResUtil.getId(context, "ll_noteva"));
        //加载评价
        tvEvDes = (TextView) view.findViewById(ResUtil.getId(context, "ilong_evaluate_describe"));
        ratingBar = (RatingBar) view.findViewById(ResUtil.getId(context, "ilong_evaluate_rb"));
        reEvaluate = (RecyclerView) view.findViewById(ResUtil.getId(context, "ilong_evaluate_list"));
        evAdapter = new EvaluateAdapter(mActivity, evaluateDatas);

        //加载评价结果
        tvMyEva = (TextView) view.findViewById(ResUtil.getId(context, "myeva"));
        tvMyEvaReason = (TextView) view.findViewById(ResUtil.getId(context, "myeva_reason"));

        //底部评价
        reGridLayoutManager = new EvaluateGridLayoutManager(mActivity, 2 * 3, 3);
        reGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full rows of three get two spans each, and the items of a final partial row
                // share six spans evenly.
                int rawSpanSize = 1; //每个item占的行数
                int spanSize = 2; //一个item占2列

                //总行数，整数商
                int multiple = evaluateDatas.size() / 3;
                //最后一行剩余项数，余数
                int remainder = evaluateDatas.size() % 3;

                // The test reduces to multiple > 0 and position before the partial row; with 5
                // reasons, multiple is 1 and remainder 2, so positions 0 to 2 get 2 spans and
                // positions 3 and 4 get 6 / 2 = 3.
                if (multiple > 0 && (multiple <= 0 || position < (evaluateDatas.size() - remainder))) {
                    return rawSpanSize * spanSize;
                }

                // With fewer than three reasons, multiple is 0 and every item comes here, for
                // example 2 reasons each get 3 spans.
                if (remainder != 0) {
                    return 6 / remainder;
                }

                // Reached when the count is an exact multiple of three, which the first branch
                // already covers for any list with items.
                return rawSpanSize * spanSize;
            }
        });
        reEvaluate.setLayoutManager(reGridLayoutManager);
        reEvaluate.setAdapter(evAdapter);

        /**默认评价为很满意**/
        tvEvDes.setText(EVALUATE_LEVEL_3);
        // The form starts at three stars with the reason list hidden, matching the level 3 label.
        ratingBar.setRating(3.0f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The rating is truncated to an int, so any value below 2 counts as a poor score
                // and shows the reason list.
                int score = (int) rating;
                if (score == 0) {
                    tvEvDes.setText(EVALUATE_LEVEL_1);
                    reEvaluate.setVisibility(View.VISIBLE);
                } else if (score == 1) {
                    tvEvDes.setText(EVALUATE_LEVEL_1);
                    reEvaluate.setVisibility(View.VISIBLE);
                } else if (score == 2) {
                    tvEvDes.setText(EVALUATE_LEVEL_2);
                    reEvaluate.setVisibility(View.GONE);
                } else if (score == 3) {
                    tvEvDes.setText(EVALUATE_LEVEL_3);
                    reEvaluate.setVisibility(View.GONE);
                }
            }
        });
        /**评价提交按钮**/
        view.findViewById(ResUtil.getId(context, "ilong_evaluate_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEva();
            }
        });
    }


    /**
     * Function ：评价提交
     */
    private void doSubmit(String url, Map<String, Object> params, String feedbackId) {
        // The reason ids joined with commas go under "feedback", an empty string when the score is
        // 2 or 3.
        params.put("feedback", feedbackId);
        Logd.d("doSubmit", "params=" + params.toString());
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().post(mActivity, url, params, new NetListener() {
            @Override
            public void onSuccess(Object tag, String result) {
                Logd.i("" + tag);
                JSONObject reader = JSON.parseObject(result);
                int code = reader.getIntValue("code");
                LoadingDialogHelper.stopProgressDialog();
                // A reply code other than 200 only closes the dialog and leaves the form in place
                // with no message.
                if (code == 200) {
                    llEva.setVisibility(View.VISIBLE);
                    // The summary copies the label now shown for the rating rather than mapping
                    // the score again.
                    tvMyEva.setText(tvEvDes.getText());

                    // Same low-score test as submitEva, so reasons are shown exactly when they
                    // were sent.
                    if (ratingBar.getRating() == 1 || ratingBar.getRating() == 0) {
                        //有评价原因
                        List<String> seletedFeed = evAdapter.getSeletedFeed();
                        String reasonText = "";
                        // Each selected id is matched to its name in evaluateDatas, and every name
                        // is added with a leading space, so ids 4 and 7 give " name4 name7".
                        for (String item : seletedFeed) {
                            for (ReqFeedbackModel.DataBean.Feedback f : evaluateDatas) {
                                if (f.getId().equals(item)) {
                                    reasonText = reasonText + " " + f.getName();
                                }
                            }
                        }
                        tvMyEvaReason.setText(reasonText);
                    } else {
                        // For scores of 2 or 3 the reason line is hidden rather than left empty.
                        tvMyEvaReason.setVisibility(View.GONE);
                    }
                    llEva.setVisibility(View.VISIBLE);
                    llNotEva.setVisibility(View.GONE);
                    Toast.makeText(context, ResUtil.getStringId(context, "evaluate_success"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                // A network failure closes the dialog and shows a toast, leaving the form as it
                // was.
                e.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(context, ResUtil.getStringId(context, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Function ： 提交评价事件
     */
    private void submitEva() {

        float rating = ratingBar.getRating();
        // The request needs the SDK's current API base URL and token, plus this ticket's id.
        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/feedback";

        Map<String, Object> feedbackMap = new HashMap<>();
        feedbackMap.put("token", CSSDK.getInstance().getToken());
        feedbackMap.put("id", id);
        // The score is truncated to an int, the same way the rating listener does.
        feedbackMap.put("score", (int) rating);

        String feedbackStr = "";
        // Scores of 0 or 1 must name at least one reason; with none selected a toast is shown and
        // nothing is sent.
        if (rating == 1 || rating == 0) {
            List<String> seletedFeed = evAdapter.getSeletedFeed();
            if (seletedFeed == null || seletedFeed.size() == 0) {
                Toast.makeText(context, ResUtil.getStringId(context, "evaluate_choice"), Toast.LENGTH_LONG).show();
                return;
            }
            for (String item : seletedFeed) {
                // Ids are joined with commas and no trailing separator, so selections "4" and "7"
                // give "4,7".
                if (!feedbackStr.equals("")) {
                    feedbackStr = feedbackStr + "," + item;
                } else {
                    feedbackStr = item;
                }
            }
        }
        Logd.e("submitEva", "score isnot 1 ....");
        // Scores of 2 or 3 reach here with an empty reason string.
        doSubmit(url, feedbackMap, feedbackStr);
    }

    /**
     * Function : 加载数据
     */

    private void bindData(View view, String ticketId) {
        // Fetches the ticket by GET; the whole success path sits in try/finally so the loading
        // dialog always closes, even when parsing throws.
        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/view";
        Map<String, Object> maps = new HashMap<>();
        maps.put("token", CSSDK.getInstance().getToken());
        maps.put("id", ticketId);
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().get(mActivity, url, maps, new NetListener() {
            @Override
            public void onSuccess(Object tag, String result) {

                try {
                    Logd.i(result);
                    JSONObject reader = JSON.parseObject(result);
                    // The ticket is nested under "data" and parsed a second time into the model.
                    String dataString = reader.getString("data");
                    TicketDetialModle ticketModel = JSON.parseObject(dataString, TicketDetialModle.class);
                    Logd.i(ticketModel.toString());
                    // The fourth argument is the display text and the fifth is the status code
                    // compared against the STATUE_CODE values.
                    dealSubTitle(view, ticketModel.getQuest_class_lv2_text(), ticketModel.getCreate_time(), ticketModel.getStatus_text(), ticketModel.getStatus());
                    // The content field is itself a JSON string, and only its "detail" value is
                    // shown.
                    String content = JSON.parseObject(ticketModel.getContent()).getString("detail");
                    tvMyContent.setText(content);
                    tvContact.setText(ticketModel.getContact());
                    tvResponse.setText(ticketModel.getResponse());

                    List<String> picUrls = ticketModel.getPictures();

                    // 无协议头的地址补全为 https
                    for (String url : picUrls) {
                        if (!url.startsWith("http")) {
                            ImgUrls.add("https:" + url);
                        } else {
                            ImgUrls.add(url);
                        }
                    }
                    // The grid is hidden when the ticket has no pictures.
                    if (ImgUrls.size() != 0) {
                        recycler.setVisibility(View.VISIBLE);
                        adapter.setData(ImgUrls);
                    } else {
                        recycler.setVisibility(View.GONE);
                    }
                    // Only finished tickets with a non-empty score show an earlier rating; the
                    // form stays otherwise.
                    if (ticketModel.getStatus().equals(STATUE_CODE_FINISHED)) {
                        Logd.i("评价：" + ticketModel.getScore());
                        if (!ticketModel.getScore().equals("")) {
                            String scoreText = "";
                            // Scores "1" to "3" map to the labels, and any other value leaves the
                            // rating text blank.
                            if (ticketModel.getScore().equals("1")) {
                                scoreText = EVALUATE_LEVEL_1;
                            } else if (ticketModel.getScore().equals("2")) {
                                scoreText = EVALUATE_LEVEL_2;
                            } else if (ticketModel.getScore().equals("3")) {
                                scoreText = EVALUATE_LEVEL_3;
                            }
                            tvMyEva.setText(scoreText);

                            String feedback = "";
                            if (ticketModel.getFeedback() != null) {
                                // Earlier reasons arrive as text and are joined with a leading
                                // space each, the same format doSubmit builds.
                                for (String item : ticketModel.getFeedback()) {
                                    feedback = feedback + " " + item;
                                }
                            }
                            tvMyEvaReason.setText(feedback);
                            llEva.setVisibility(View.VISIBLE);
                            llNotEva.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    LoadingDialogHelper.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                // A failed detail request closes the dialog and leaves the views empty, with no
                // message.
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * Function : 设置评价内容
     */

    public void getEVString() {

        // Loads the reason options by POST from the config endpoint, then puts them in the reason
        // grid.
        String url = CSSDK.getInstance().getApiUrl() + "/Config/getConfig";
        Map<String, Object> maps = new HashMap<>();
        maps.put("token", CSSDK.getInstance().getToken());
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().post(mActivity, url, maps, new NetListener() {
            @Override
            public void onSuccess(Object tag, String result) {
                ReqFeedbackModel reqFeedbackModel = JSON.parseObject(result, ReqFeedbackModel.class);
                Logd.i("----------" + result);
                if (reqFeedbackModel.getCode().equals("200")) {
                    try {
                        // The field is replaced with the new list rather than filled, so the span
                        // lookup and doSubmit read the new data only because they read the field
                        // each time; if this throws, the old list stays.
                        evaluateDatas = (ArrayList<ReqFeedbackModel.DataBean.Feedback>) reqFeedbackModel.getData().getFeedback();
                        // The adapter gets the same new list, so its positions match
                        // evaluateDatas.
                        evAdapter.setDatas(evaluateDatas);
                        evAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        LoadingDialogHelper.stopProgressDialog();
                    }
                } else {
                    LoadingDialogHelper.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                e.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
            }
        });

    }

    @Override
    public void onMsgReceived(Object body) {
        super.onMsgReceived(body);
        msgNumb.setText(String.valueOf(body));
        if (String.valueOf(body).equals("0")) {
            msgNumb.setVisibility(View.GONE);
        } else {
            msgNumb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getKey() {
        // Uses the runtime class name as this receiver's key.
        return MyTicketDetialFragment.this.getClass().getName();
    }

    //图片点击放大
    public void imageOnClik(String data) {
        Intent intent = new Intent(mActivity, ImagePagerActivity.class);
        intent.putExtra("image_urls", (ArrayList<String>) ImgUrls);
        // lastIndexOf picks the last copy of a repeated URL and gives -1 if the URL is not in the
        // list.
        int currentPosition = ImgUrls.lastIndexOf(data);
        Logd.e(TAG, currentPosition + "---");
        intent.putExtra("image_index", currentPosition);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On destroy, the SDK is notified with the progress fragment's name rather than this
        // one's.
        CSSDK.getInstance().notifyDestroy("MyTicketProgressFragment");
        Logd.e(TAG, "MyTicketDetail onDestroy calling....");
    }

    /**
     * Grid manager for the reason list, set in initEva and read by nothing else in this class.
     */
    GridLayoutManager reGridLayoutManager;
}
