/*
 * Binds an automatic reply that offers only one hand-off button, with its content and time. The
 * button is coloured and enabled the same way as in SysReplyHolder. Its label depends on isNoFaqs,
 * and the content line is hidden when its text is empty.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.SysReplyModel;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

public class SysReplyNoSearchResultHolder extends BaseHolder<SysReplyModel> implements View.OnClickListener {

    private TextView content;
    private Button nagetive_bt;
    private TextView time_tv;
    private View eveluate_rl;

    //回调
    private ReplyOnclick replyOnclick;
    private Context context;
    public SysReplyNoSearchResultHolder(int layoutId, ViewGroup container, int viewType) {
        super(layoutId, container, viewType);
        context = itemView.getContext();
        content = (TextView) itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_content"));
        nagetive_bt = (Button) itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_negative"));
        time_tv = (TextView) itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_time"));
        eveluate_rl = itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_eveluate"));
    }

    @Override
    public void refreshData(SysReplyModel replyModel, int pos) {
        super.refreshData(replyModel, pos);
        content.setText(replyModel.getContent());
        //点击事件
        nagetive_bt.setOnClickListener(this);

        time_tv.setText(Tool.getDayTime(replyModel.getTime()));

        if(!replyModel.hasLight()){
            int colorId = ResUtil.getColorId(context,"ilong_customer_gary");
            int color = context.getResources().getColor(colorId);

            nagetive_bt.setTextColor(color);

            nagetive_bt.setOnClickListener(null);
        }else {
            int colorId = ResUtil.getColorId(context,"colorTextOrange");
            int color = context.getResources().getColor(colorId);
            nagetive_bt.setTextColor(color);
        }

        // One of the two labels is set on every bind, so a reused holder never keeps the previous
        // model's text.
        if(replyModel.isNoFaqs()){
            nagetive_bt.setText(ResUtil.getStringId(context,"im_nofaqstohumanCustomer"));
        }else {
            nagetive_bt.setText(ResUtil.getStringId(context,"im_tohumanCustomer"));
        }

        //答案为空则直接隐藏掉
        if(replyModel.getContent().isEmpty()){
            content.setVisibility(View.GONE);
        }else {
            content.setVisibility(View.VISIBLE);
        }
    }

    public void setReplyOnclickListener(ReplyOnclick replyOnclick){
        this.replyOnclick = replyOnclick;
    }

    @Override
    public void onClick(View v) {
        // Only the one button gets this listener, so each click sends replySolve(false, "0")
        // without checking which view was tapped.
        replyOnclick.replySolve(false, "0");
    }
}
