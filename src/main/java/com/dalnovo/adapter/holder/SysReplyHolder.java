/*
 * Binds an automatic reply message in a chat list: its content, its time formatted by day, and two
 * answer buttons. refreshData turns the buttons orange and clickable when the model reports
 * hasLight. Otherwise it greys them and removes their listeners. onClick passes the chosen answer
 * to the ReplyOnclick callback that the adapter sets.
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

public class SysReplyHolder extends BaseHolder<SysReplyModel> implements View.OnClickListener {

    private TextView content;
    private Button sure_bt;
    private Button nagetive_bt;
    private TextView time_tv;
    private TextView prompt_tv;
    private View eveluate_rl;

    private SysReplyModel data;

    //回调
    private ReplyOnclick replyOnclick;
    private Context context;
    public SysReplyHolder(int layoutId, ViewGroup container, int viewType) {
        super(layoutId, container, viewType);
        context = itemView.getContext();
        content = (TextView) itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_content"));
        sure_bt = (Button) itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_sure"));
        nagetive_bt = (Button) itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_negative"));
        time_tv = (TextView) itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_time"));
        prompt_tv = (TextView) itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_prompt"));

        eveluate_rl = itemView.findViewById(ResUtil.getId(context,"ilong_chat_reply_eveluate"));
    }

    @Override
    public void refreshData(SysReplyModel replyModel, int pos) {
        super.refreshData(replyModel, pos);
        data = replyModel;
        content.setText(replyModel.getContent());

        //点击事件
        sure_bt.setOnClickListener(this);
        nagetive_bt.setOnClickListener(this);

        time_tv.setText(Tool.getDayTime(replyModel.getTime()));

        if(!replyModel.hasLight()){
            int colorId = ResUtil.getColorId(context,"ilong_customer_gary");
            int color = context.getResources().getColor(colorId);

            sure_bt.setTextColor(color);
            nagetive_bt.setTextColor(color);
            sure_bt.setOnClickListener(null);
            nagetive_bt.setOnClickListener(null);
        }else {
            int colorId = ResUtil.getColorId(context,"colorTextOrange");
            int color = context.getResources().getColor(colorId);
            nagetive_bt.setTextColor(color);
            sure_bt.setTextColor(color);
        }

    }

    public void setReplyOnclickListener(ReplyOnclick replyOnclick){
        this.replyOnclick = replyOnclick;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are compared with names resolved through ResUtil when the click happens. The
        // positive button passes the reply's fqaId and the negative one passes a fixed "0". The
        // callback must be set before a lit button is tapped, because it is called directly.
        if (id == ResUtil.getId(context,"ilong_chat_reply_sure")) {
            replyOnclick.replySolve(true,data.getFqaId());

        }else if (id == ResUtil.getId(context,"ilong_chat_reply_negative")) {
            replyOnclick.replySolve(false,"0");
        }
    }
}
