/*
 * Shows the satisfaction-rating section of a ticket's progress list: a three-star bar, a grid of
 * selectable reasons loaded from the server, a send button, and a summary of a rating already
 * given. The constructor loads the three level labels, wires the views in initEva, draws any saved
 * rating from the ticket model through refreshEvaluate, then fetches the reason list with
 * getEVString. evaluateDatas is shared by the adapter, the grid span lookup and refreshListHeight,
 * and is replaced when the fetch succeeds. submitEva builds the request and doSubmit posts it; on
 * success the section switches to the summary.
 */
package com.dalnovo.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.EvaluateAdapter;
import com.dalnovo.control.EvaluateGridLayoutManager;
import com.dalnovo.inf.NetListener;
import com.dalnovo.model.ReqFeedbackModel;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgressEvaluateHolder extends RecyclerView.ViewHolder{
    public final static int STATUE_CODE_NOTDEAL = 0;
    public final static int STATUE_CODE_DEALING = 1;
    public final static int STATUE_CODE_FINISHED = 2;
    /**
     * Level labels for scores 1 to 3, read once from string resources in the constructor; the
     * rating listener, refreshEvaluate and the send result all map a score to one of them.
     */
    public String EVALUATE_LEVEL_1;
    public String EVALUATE_LEVEL_2;
    public String EVALUATE_LEVEL_3;
    GridLayoutManager reGridLayoutManager;
    private LinearLayout llNotEva;
    private LinearLayout llEva;
    private TextView tvEvDes;
    private RatingBar ratingBar;
    private RecyclerView reEvaluate;
    private EvaluateAdapter evAdapter;
    private TextView tvMyEva;
    private TextView tvMyEvaReason;
    private TicketDetialFirstModle mainData;
    private Context mContext;
    /**
     * Reason options from the config request. The list starts empty and is swapped for the server
     * list in getEVString, so code that needs the current options must read this field again
     * rather than keep the old list.
     */
    private ArrayList<ReqFeedbackModel.DataBean.Feedback> evaluateDatas = new ArrayList<>();

    public ProgressEvaluateHolder(@NonNull View itemView, TicketDetialFirstModle mainData) {
        super(itemView);
        mContext = itemView.getContext();
        // mainData must be set and the labels loaded before initEva, because initEva shows
        // EVALUATE_LEVEL_3 and calls refreshEvaluate, which reads the ticket data.
        this.mainData = mainData;
        EVALUATE_LEVEL_1 = mContext.getResources().getString(ResUtil.getStringId(mContext,"evaluate_worse"));
        EVALUATE_LEVEL_2 = mContext.getResources().getString(ResUtil.getStringId(mContext,"evaluate_good"));
        EVALUATE_LEVEL_3 = mContext.getResources().getString(ResUtil.getStringId(mContext,"evaluate_exellent"));
        initEva(itemView);
        // Reasons are fetched on every construction; checkData fetches them again only while the
        // list is still empty.
        getEVString();
    }

    /**
     * Rebinds the holder to a new ticket model and redraws the saved-rating summary. The reason
     * list is kept once loaded, because the config request takes no ticket data.
     */
    public void checkData(TicketDetialFirstModle ticketDetialFirstModle){
        mainData = ticketDetialFirstModle;
        refreshEvaluate();
        if(evaluateDatas==null || evaluateDatas.size()==0){
            getEVString();
        }else{
            Logd.e("evaluateHolder", "evaluateDatas == null: "+ (evaluateDatas==null)+"---");
        }
    }

    /**
     * 初始化评价
     *
     * @param view itemview
     */
    private void initEva(View view) {
        llEva = view.findViewById(ResUtil.getId(mContext,"ll_eva"));
        llNotEva  = view.findViewById(ResUtil.getId(mContext,"ll_noteva"));
        tvEvDes = view.findViewById(ResUtil.getId(mContext,"ilong_evaluate_describe"));
        ratingBar = view.findViewById(ResUtil.getId(mContext,"ilong_evaluate_rb"));
        reEvaluate = view.findViewById(ResUtil.getId(mContext,"ilong_evaluate_list"));
        evAdapter = new EvaluateAdapter(mContext,evaluateDatas);
        tvMyEva = view.findViewById(ResUtil.getId(mContext,"myeva"));
        tvMyEvaReason = view.findViewById(ResUtil.getId(mContext,"myeva_reason"));
        // The lookup below hands out widths in sixths of a row: a width of 2 puts three reasons on
        // each full row, and the reasons on the last partial row share that row evenly.
        reGridLayoutManager = new EvaluateGridLayoutManager(view.getContext(), 6, 3);
        reGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int fullRows;
                int remainder;
                int size = evaluateDatas.size();
                fullRows = size / 3;
                remainder = size % 3;
                // With 7 reasons, fullRows is 2 and remainder 1, so positions 0 to 5 get 2 and
                // position 6 gets 6/1 = 6 and fills the last row alone. With 5 reasons, positions
                // 0 to 2 get 2 and positions 3 and 4 get 6/2 = 3.
                if (fullRows > 0) {
                    if (i < size - remainder) {
                        return 2;
                    }
                }

                // A zero remainder means there is no partial row. Mapping it to 3 gives a width of
                // 2 and avoids dividing by zero, for example when the list is empty.
                if(remainder == 0) remainder = 3;
                return 6 / remainder;
            }
        });
        reEvaluate.setLayoutManager(reGridLayoutManager);
        reEvaluate.setAdapter(evAdapter);
        // The default is three stars with the top label. The listener is attached afterwards, so
        // this first value does not pass through it, and the grid starts with the visibility set
        // in the layout.
        tvEvDes.setText(EVALUATE_LEVEL_3);
        ratingBar.setRating(3);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings are cut to whole stars. Ratings of 0 and 1 both show the lowest label
                // and reveal the reason grid, and 2 or 3 hide it, which matches submitEva asking
                // for reasons only on low scores.
                int level = (int) rating;
                if (level == 0) {
                    tvEvDes.setText(EVALUATE_LEVEL_1);
                    reEvaluate.setVisibility(View.VISIBLE);
                    return;
                }
                if (level == 1) {
                    tvEvDes.setText(EVALUATE_LEVEL_1);
                    reEvaluate.setVisibility(View.VISIBLE);
                } else if (level == 2) {
                    tvEvDes.setText(EVALUATE_LEVEL_2);
                    reEvaluate.setVisibility(View.GONE);
                } else if (level == 3) {
                    tvEvDes.setText(EVALUATE_LEVEL_3);
                    reEvaluate.setVisibility(View.GONE);
                }
            }
        });
        view.findViewById(ResUtil.getId(mContext,"ilong_evaluate_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitEva();
            }
        });
        refreshEvaluate();
    }

    //判断是否已经评价了
    private void refreshEvaluate() {
        // The summary starts hidden and is shown only for a finished ticket with a non-empty
        // score. In that case llNotEva is hidden; otherwise it is left as it was.
        llEva.setVisibility(View.GONE);
        TicketDetialFirstModle.DataBean data = mainData.getData();
        Logd.e("refreshEvaluate",(mainData.getData().getStatus()==STATUE_CODE_FINISHED)+", mainData.getData()");
        if (data.getStatus() == STATUE_CODE_FINISHED){
            Logd.i("评价：" + data.getScore());
            // getScore must not be null here, because equals is called on it directly.
            if (!data.getScore().equals("")) {
                llEva.setVisibility(View.VISIBLE);
                String level = "";
                // Any score other than "1", "2" or "3" leaves the label empty.
                if (data.getScore().equals("1"))
                    level = EVALUATE_LEVEL_1;
                else if (data.getScore().equals("2"))
                    level = EVALUATE_LEVEL_2;
                else if (data.getScore().equals("3"))
                    level = EVALUATE_LEVEL_3;
                tvMyEva.setText(level);
                String reason = "";
                // Each reason gets a leading space, so ["a","b"] becomes " a b". A null or empty
                // feedback list gives an empty string, and the reason line is then hidden.
                if (data.getFeedback() != null)
                    for (String feed : data.getFeedback()) {
                        reason += " " + feed;
                    }
                tvMyEvaReason.setText(reason);
                llEva.setVisibility(View.VISIBLE);
                llNotEva.setVisibility(View.GONE);

                if(reason.equalsIgnoreCase("")){
                    tvMyEvaReason.setVisibility(View.GONE);
                }else{
                    tvMyEvaReason.setVisibility(View.VISIBLE);
                }
            }else{
                    Logd.e("getScore: ","score: "+data.getScore());
            }
        }
    }


    private String getRecentTicket() {
        // Returns the serial of the progress entry with the largest create_time, parsed as a long.
        // Ties keep the earlier entry. An empty list, or times that are all 0 or less, give an
        // empty serial, and a non-numeric time throws NumberFormatException.
        List<TicketDetialFirstModle.DataBean.ProgressBean> list = mainData.getData().getProgress();
        String serial = "";
        long time = 0;
        for (int i = 0 ;i< list.size(); i++){
            TicketDetialFirstModle.DataBean.ProgressBean pg = list.get(i);
            long newTime = Long.parseLong(pg.getCreate_time());
            if(newTime>time){
                time = newTime;
                serial = pg.getSerial();
            }
        }
        return serial;
    }

    /**
     * 提交满意度评价
     */
    private void submitEva() {
        float levelF = ratingBar.getRating();
        String url = CSSDK.getInstance().getApiUrl()+ "/Ticket/feedback";
        Map<String, Object> params = new HashMap<>();
        params.put("token",  CSSDK.getInstance().getToken());
        params.put("id", getRecentTicket());
        // The score is the whole-star rating, so a rating of 2.5 would be sent as 2.
        params.put("score", (int) levelF);
        String feedbackIds = "";
        // Scores 0 and 1 need at least one picked reason; without one, a toast asks for a choice
        // and nothing is sent. Picked ids are joined with commas, so "4" and "9" become "4,9".
        // Higher scores send an empty feedback string.
        if (levelF == 1 || levelF == 0) {
            if (evAdapter.getSeletedFeed() == null || evAdapter.getSeletedFeed().size() == 0) {
                Toast.makeText(mContext, ResUtil.getStringId(mContext,"evaluate_choice"), Toast.LENGTH_LONG).show();
                return;
            }
            for (String id : evAdapter.getSeletedFeed()) {
                if (!feedbackIds.equals("")) {
                    feedbackIds = feedbackIds + "," + id;
                } else {
                    feedbackIds = id;
                }
            }
        }
        doSubmit(url, params, feedbackIds);
    }

    private void doSubmit(String url, Map<String, Object> params, String feedbackIds) {
        params.put("feedback", feedbackIds);
        Logd.i("feedback=" + feedbackIds);
        // Every path of both callbacks stops this dialog. The context is cast to Activity, so the
        // item view must have been inflated with an Activity context.
        LoadingDialogHelper.startProgressDialog(mContext);
        OKHttp3Helper.getInstance().post((Activity) mContext, url, params, new NetListener() {
            @Override
            public void onSuccess(Object tag, String body) {
                Logd.i("" + body);
                JSONObject jb = JSON.parseObject(body);
                if (jb.getIntValue("code") == 200) {
                    llEva.setVisibility(View.VISIBLE);
                    // The summary reuses the label shown under the stars. For scores 0 and 1, each
                    // picked id is turned into its name by matching it against evaluateDatas, and
                    // an id with no match adds nothing.
                    tvMyEva.setText(tvEvDes.getText());
                    if (ratingBar.getRating() == 1 || ratingBar.getRating() == 0) {
                        String reason = "";
                        for (String id : evAdapter.getSeletedFeed()) {
                            for (ReqFeedbackModel.DataBean.Feedback fb : evaluateDatas) {
                                if (fb.getId().equals(id)) {
                                    reason += " " + fb.getName();
                                }
                            }
                        }
                        tvMyEvaReason.setText(reason);
                    }else{
                        tvMyEvaReason.setVisibility(View.GONE);
                    }
                    llEva.setVisibility(View.VISIBLE);
                    llNotEva.setVisibility(View.GONE);

                    LoadingDialogHelper.stopProgressDialog();
                    Toast.makeText(mContext, ResUtil.getStringId(mContext,"evaluate_success"), Toast.LENGTH_SHORT).show();
                } else {
                    LoadingDialogHelper.stopProgressDialog();
                    // Any response code other than 200 shows the server's msg text.
                    Toast.makeText(mContext, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                e.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mContext, ResUtil.getStringId(mContext,"network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取满意度评语
     */
    public void getEVString() {
        String url = CSSDK.getInstance().getApiUrl() + "/Config/getConfig";
        Map<String, Object> params = new HashMap<>();
        params.put("token",  CSSDK.getInstance().getToken());
        // The dialog is closed in finally on a 200 response, and directly on any other code or on
        // failure.
        LoadingDialogHelper.startProgressDialog(mContext);
        OKHttp3Helper.getInstance().post((Activity) mContext, url, params, new NetListener() {
            @Override
            public void onSuccess(Object tag, String body) {
                ReqFeedbackModel req = JSON.parseObject(body, ReqFeedbackModel.class);
                Logd.i("----------" + body);
                if (req.getCode().equals("200")) {
                    try {
                        // The server list replaces the field and is passed to the adapter, so the
                        // span lookup and the height calculation see it. The cast needs the parsed
                        // list to be an ArrayList; any exception in this block is only logged.
                        evaluateDatas = (ArrayList<ReqFeedbackModel.DataBean.Feedback>) req.getData().getFeedback();
                        evAdapter.setDatas(evaluateDatas);
                        evAdapter.notifyDataSetChanged();
                        refreshListHeight();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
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


    private void refreshListHeight(){
        //高度
        ViewGroup.LayoutParams params = reEvaluate.getLayoutParams();
        // Height is the number of rows times 60dp: 7 reasons give 7/3 + 1 = 3 rows, so 3 × (50dp +
        // 10dp) = 180dp, converted to pixels. An empty list gives a height of 0.
        int lineNumber ;
        int itemHeight = Tool.dp2px(mContext,50);
        int itemMargin = Tool.dp2px(mContext,10);
        if(evaluateDatas.size()%3==0){
            lineNumber = evaluateDatas.size()/3;
        }else{lineNumber = evaluateDatas.size()/3+1;}

        params.height = lineNumber*itemHeight + lineNumber*itemMargin;
        Log.d("test22", "lineNumber="+lineNumber+"itemHeight="+itemHeight+"layoutParams.height="+params.height);
        reEvaluate.setLayoutParams(params);
    }
}
