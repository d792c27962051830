/*
 * Caches the views of a question row so an adapter can set its title, image, three time labels,
 * success text and reply text without looking them up again. Each view is found through ResUtil by
 * its resource name.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.tool.ResUtil;

public class QuestionViewHolder extends RecyclerView.ViewHolder{
    public TextView title ;
    public ImageView iv ;
    public TextView time1 ;
    public TextView time2 ;
    public TextView time3 ;
    public TextView success ;
    public TextView reply ;
    /**
     * The item view's context, used to resolve the resource names in the constructor.
     */
    private Context context;

    public QuestionViewHolder(@NonNull View itemView) {
        super(itemView);
        context= itemView.getContext();
        title = itemView.findViewById(ResUtil.getId(context,"question_title"));
        iv  = itemView.findViewById(ResUtil.getId(context,"question_iv"));
        time1  = itemView.findViewById(ResUtil.getId(context,"qusetion_tm1"));
        time2  = itemView.findViewById(ResUtil.getId(context,"qusetion_tm2"));
        time3  = itemView.findViewById(ResUtil.getId(context,"qusetion_tm3"));
        success  = itemView.findViewById(ResUtil.getId(context,"qusetion_success"));
        reply  = itemView.findViewById(ResUtil.getId(context,"qusetion_reply"));

    }

}
