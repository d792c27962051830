/*
 * Holds the views of one progress row so an adapter can fill them: a theme, a question title, user
 * and reply texts with three time labels, two connector lines and a gray dot layout.
 */
package com.dalnovo.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.tool.ResUtil;

public class ProgressHolder extends RecyclerView.ViewHolder{
    public TextView theme;
    public TextView textUser;
    public TextView textReply;
    public TextView timeMain;
    public TextView timeUser;
    public TextView timeReply;
    public TextView title;
    public View lineMain;
    public View lineReply;
    public LinearLayout lineDotGray;

    public ProgressHolder(@NonNull View itemView) {
        super(itemView);
        // Each view is found at runtime through ResUtil by its resource name, not by a generated
        // id constant. The title, text and time names match those used by QuestionViewHolder.
        theme = (TextView) itemView.findViewById(ResUtil.getId(itemView.getContext(),"title"));
        lineMain = itemView.findViewById(ResUtil.getId(itemView.getContext(),"iong_progress_main"));
        lineReply = itemView.findViewById(ResUtil.getId(itemView.getContext(),"ilong_line_reply"));
        title = itemView.findViewById(ResUtil.getId(itemView.getContext(),"question_title"));
        textUser = itemView.findViewById(ResUtil.getId(itemView.getContext(),"qusetion_success"));
        textReply = itemView.findViewById(ResUtil.getId(itemView.getContext(),"qusetion_reply"));
        timeMain = itemView.findViewById(ResUtil.getId(itemView.getContext(),"qusetion_tm1"));
        timeUser = itemView.findViewById(ResUtil.getId(itemView.getContext(),"qusetion_tm2"));
        timeReply = itemView.findViewById(ResUtil.getId(itemView.getContext(),"qusetion_tm3"));
        lineDotGray = (LinearLayout) itemView.findViewById(ResUtil.getId(itemView.getContext(),"ilong_line_dot_gray"));
    }
}
