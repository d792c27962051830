/*
 * Binds an FAQ card: a title, a formatted time, and a nested vertical list of entries from the
 * model. Each refreshData builds a new FqaListAdapter from the model's entries and flags. It hands
 * the adapter the item callback given to the constructor and the reply callback stored by
 * setReplyOnclickListener. The reply callback is read only when the adapter is created, so it has
 * to be set before refreshData to reach the nested list.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.adapter.FqaListAdapter;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.FqaModel;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

public class FqaHolder extends BaseHolder<FqaModel> {
    private Context context;
    private ReplyOnclick replyOnclick;
    private FqaItemOnclick fqaItemOnclick;
    private TextView time_tv;
    private RecyclerView fqaList;
    private TextView title;
    private FqaListAdapter fqaListAdapter;
    private FqaModel data;
    private View mainView;

    public FqaHolder(int layoutId, ViewGroup parent, int viewType, FqaItemOnclick fqaItemOnclick) {
        super(layoutId, parent, viewType);
        this.fqaItemOnclick = fqaItemOnclick;
        context=itemView.getContext();

        time_tv = (TextView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_fqa_time"));
        fqaList = (RecyclerView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_fqa_list"));
        title = (TextView) itemView.findViewById(ResUtil.getId(context, "ilong_chat_faq_title"));
    }

    @Override
    public void refreshData(FqaModel data, int position) {
        this.data=data;
        // A fresh layout manager and adapter on every bind replace whatever a previous card
        // installed on this recycled view.
        fqaList.setLayoutManager(new LinearLayoutManager(context));
        fqaListAdapter = new FqaListAdapter(data.getFqaDatas(), context, data.hasLight(), data.isNoFaqs(),fqaItemOnclick,replyOnclick);
        fqaList.setAdapter(fqaListAdapter);

        time_tv.setText(Tool.getDayTime(data.getTime()));

        title.setText(data.getTitle());
    }

    /**
     * Only adapters built by later refreshData calls receive this callback.
     */
    public void setReplyOnclickListener(ReplyOnclick replyOnclick){
        this.replyOnclick=replyOnclick;
    }


}
