/*
 * Feeds a RecyclerView with one row per ticket detail model. Each row fills three text views of
 * QuestionViewHolder from the model's nested data object and gives the image view a click
 * listener.
 */
package com.dalnovo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.adapter.holder.QuestionViewHolder;
import com.dalnovo.model.TicketDetialFirstModle;
import com.dalnovo.tool.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class QuestionRecyclerAdapter extends RecyclerView.Adapter<QuestionViewHolder> {

    /**
     * The empty default is replaced by the constructor argument, which may be null; getItemCount
     * handles that case.
     */
    private List<TicketDetialFirstModle> data = new ArrayList<TicketDetialFirstModle>();
    private Context activity;

    public QuestionRecyclerAdapter(Activity activity,List<TicketDetialFirstModle> data){
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {

        holder.title.setText(data.get(position).getData().getScore());
        holder.success.setText(data.get(position).getData().getScore());
        holder.reply.setText(data.get(position).getData().getId());
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(activity, ResUtil.getLayoutId(activity,"item_rv_question"), null);
        return new QuestionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called without data.
        return data  == null ? 0 : data.size();
    }

}
