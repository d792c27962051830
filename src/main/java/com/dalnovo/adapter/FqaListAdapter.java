/*
 * Lists the questions of one FQA chat message as numbered rows, or shows a prompt row when no
 * question matched. Two flags fixed at construction control behaviour. When haslight is false,
 * rows are drawn in the ilong_customer_gary colour and cannot be tapped. When isNoFaqs is true,
 * each row shows a string resource and a tap goes to the reply callback instead of the question
 * callback.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.StatuModel;
import com.dalnovo.tool.ResUtil;

import java.util.ArrayList;

public class FqaListAdapter extends RecyclerView.Adapter<FqaListAdapter.FaqListHolder> {
    private Context context;
    private ArrayList<StatuModel.Fqa> datas;
    private FqaItemOnclick fqaItemOnclick;
    private ReplyOnclick replyOnclick;
    /**
     * Assigned only in the constructor, so a list drawn unlit stays unlit; the adapter is replaced
     * rather than updated when the highlight changes.
     */
    private boolean haslight = false;
    private boolean isNoFaqs = false;

    public FqaListAdapter(ArrayList<StatuModel.Fqa> datas, Context context, Boolean hasLight, Boolean noFaqs, FqaItemOnclick fqaItemOnclick, ReplyOnclick replyOnclick) {
        this.datas = datas;
        this.context = context;
        this.fqaItemOnclick = fqaItemOnclick;
        haslight = hasLight;
        isNoFaqs = noFaqs;
        this.replyOnclick = replyOnclick;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(FaqListHolder faqListHolder, int position) {
        if (!haslight) {
            faqListHolder.content.setTextColor(context.getResources().getColor(ResUtil.getColorId(context, "ilong_customer_gary")));
            // Replacing the paint flags with anti-aliasing alone clears any other flag the text
            // view had, such as underline.
            faqListHolder.content.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            // Removes the listener installed in FaqListHolder's constructor; since haslight never
            // changes here, no bind needs to restore it.
            faqListHolder.content.setOnClickListener(null);
        }
        if (isNoFaqs) {
            // Each row shows the same prompt, while the row count still comes from datas.
            faqListHolder.content.setText(ResUtil.getStringId(context,"im_nofaqstohumanCustomer"));
        } else {
            // Numbers rows from 1 with an ideographic comma: position 0 with title "Reset" shows "
            // 1、 Reset     ".
            faqListHolder.content.setText("  " + (position + 1) + "\u3001 " + datas.get(position).getTitle() + "     ");
        }
    }

    @Override
    public FaqListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int itemLayoutId = ResUtil.getLayoutId(context, "ilong_chat_fqa_item");
        View view = LayoutInflater.from(context)
                .inflate(itemLayoutId, null);
        return new FaqListHolder(view);
    }

    public class FaqListHolder extends RecyclerView.ViewHolder {
        private TextView content;

        public FaqListHolder(View v) {
            super(v);

            content = (TextView) v.findViewById(ResUtil.getId(v.getContext(),"ilong_chat_fqa_content"));
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the list before dispatching the click.
                    notifyDataSetChanged();

                    if (isNoFaqs) {
                        replyOnclick.replySolve(false, "0");
                    } else {
                        // Passes the tapped model together with its row index.
                        fqaItemOnclick.fqaOnclick(datas.get(getPosition()), getPosition());
                    }
                }
            });
        }
    }
}
