/*
 * Lists a ticket's progress entries followed by one closing row. getItemCount adds that row only
 * when there is at least one entry, and getItemViewType makes it either a satisfaction evaluation
 * row or a review row with agree and refuse buttons, depending on showEvaluate. All clicks go to
 * the single View.OnClickListener given to the constructor, which can tell them apart by view tag.
 * mainData, assigned by callers, is read by the closing row, and the review row dereferences it
 * without a null check.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.adapter.holder.ProgressEvaluateHolder;
import com.dalnovo.adapter.holder.ProgressHolder;
import com.dalnovo.adapter.holder.ProgressSubmitHolder;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TicketProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    //正常
    private final static int TYPE_NORMAL = 0;
    //满意度评价显示
    private final static int TYPE_EVALUATE = 2;
    //结束满意评价审核,完成
    private final static int TYPE_END = 1;
    /**
     * Replaced by the constructor argument, which may be null; getItemCount then reports zero
     * rows, so no position is ever requested.
     */
    private List<TicketDetialFirstModle.DataBean.ProgressBean> mList = new ArrayList<>();

    //点击监听
    private View.OnClickListener mListener;

    //是否展示评价
    public boolean showEvaluate = false;


    /**
     * Drawable ids for the progress dot, resolved once: backLine when a reply follows, backNoLine
     * when it does not.
     */
    int backLine = 0;
    int backNoLine = 0;

    public TicketProgressAdapter(Context mContext, List<TicketDetialFirstModle.DataBean.ProgressBean> mList,
                                 View.OnClickListener mListener) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.mListener = mListener;

        backLine = ResUtil.getDrawableId(mContext,"iong_dot_gray_line_9");
        backNoLine = ResUtil.getDrawableId(mContext,"iong_dot_gray_blank");
    }

    @Override
    public int getItemCount() {
        // For example three entries give four rows, positions 0 to 2 for entries and 3 for the
        // closing row; no entries give no rows at all, not even the closing one.
        return mList == null || mList.size() == 0 ? 0 : mList.size() + 1;
    }

    public TicketDetialFirstModle mainData;

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        if (position == mList.size()) {
            // showEvaluate is read here at layout time; changing it takes effect only after the
            // adapter is notified.
            return showEvaluate ? TYPE_EVALUATE : TYPE_END;
        } else
            return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof ProgressSubmitHolder) {
            ProgressSubmitHolder endHolder = (ProgressSubmitHolder) holder;
            // mainData must already be set when this row binds.
            int state = mainData.getData().getStatus();
            //状态为0或1时不显示审核按钮
            if (state == ProgressEvaluateHolder.STATUE_CODE_DEALING || state == ProgressEvaluateHolder.STATUE_CODE_NOTDEAL)
                endHolder.viewMain.setVisibility(View.GONE);
            else
                endHolder.viewMain.setVisibility(View.VISIBLE);
            endHolder.viewAgree.setOnClickListener(mListener);
            // Both buttons share mListener; these string tags let it tell agree from refuse.
            endHolder.viewAgree.setTag("viewAgree");
            endHolder.viewRefuse.setOnClickListener(mListener);
            endHolder.viewRefuse.setTag("viewRefuse");
        } else if (holder instanceof ProgressHolder) {
            TicketDetialFirstModle.DataBean.ProgressBean data = mList.get(pos);
            ProgressHolder proHolder = (ProgressHolder) holder;
            // Times are second counts held in strings; multiplying by 1000 gives milliseconds for
            // the formatter, so "90" becomes 90000, and the device's default time zone applies. A
            // non-numeric time throws NumberFormatException.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (pos == 0)
                proHolder.theme.setText(ResUtil.getStringId(mContext, "ilong_ticket_progress_first"));
            else
                proHolder.theme.setText(ResUtil.getStringId(mContext, "ilong_ticket_progress_again"));

            // Reset to visible on every bind because a recycled holder may still have it GONE from
            // a row without a reply.
            proHolder.lineReply.setVisibility(View.VISIBLE);
            proHolder.title.setText(data.getDetail());
            proHolder.timeMain.setText(sdf.format(Long.parseLong(data.getCreate_time()) * 1000));

            //跳转
            proHolder.lineMain.setOnClickListener(mListener);
            // The bean is the tag so the shared listener can tell which entry was tapped.
            proHolder.lineMain.setTag(data);

            // The first flow item fills the user part, so every entry's flow list must hold at
            // least one item.
            TicketDetialFirstModle.DataBean.ProgressBean.FlowBean flowUser = data.getFlow().get(0);
            Logd.e("flowUser","flowUser: " + flowUser.toString());
            //用户点
            proHolder.textUser.setText(flowUser.getResponse());
            proHolder.timeUser.setText(sdf.format(Long.parseLong(flowUser.getTime()) * 1000));

            //服务点
            TicketDetialFirstModle.DataBean.ProgressBean.FlowBean flowReply = null;
            // A second flow item fills the reply part; with only one, the reply block is hidden
            // and the dot background switches to the one without a line.
            if (data.getFlow().size() > 1) {
                flowReply = data.getFlow().get(1);
            }

            if (flowReply == null) {
                proHolder.lineReply.setVisibility(View.GONE);
                proHolder.lineDotGray.setBackgroundResource(backNoLine);
            } else {
                proHolder.lineDotGray.setBackgroundResource(backLine);
                proHolder.textReply.setText(flowReply.getResponse());
                proHolder.timeReply.setText(sdf.format(Long.parseLong(flowReply.getTime()) * 1000));
            }
        } else if (holder instanceof ProgressEvaluateHolder) {
            ProgressEvaluateHolder eHolder = (ProgressEvaluateHolder) holder;
            eHolder.checkData(mainData);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder baseHolder = null;
        // Only the three types from getItemViewType reach here; any other value would leave
        // baseHolder null. The evaluation holder gets mainData at creation and again through
        // checkData on each bind.
        switch (type) {
            //审核
            case TYPE_END:
                View viewProgressEnd = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutId(mContext,"item_myticket_progress_bar"), viewGroup, false);
                baseHolder = new ProgressSubmitHolder(viewProgressEnd);
                break;
            //进程
            case TYPE_NORMAL:
                View viewProgress = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutId(mContext,"item_myticket_progress"), viewGroup, false);
                baseHolder = new ProgressHolder(viewProgress);
                break;
            //满意评价
            case TYPE_EVALUATE:
                View viewEvaluate = LayoutInflater.from(mContext).inflate(ResUtil.getLayoutId(mContext,"ilong_ticket_evaluate"), viewGroup, false);
                baseHolder = new ProgressEvaluateHolder(viewEvaluate, mainData);
                break;
        }
        return baseHolder;
    }
}
