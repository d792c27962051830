/*
 * Holds a row's root view and the two views found under ll_notDeal_bad and ll_notDeal_nice, so an
 * adapter can attach actions to them.
 */
package com.dalnovo.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.tool.ResUtil;

public class ProgressSubmitHolder extends RecyclerView.ViewHolder{
    public View viewRefuse;
    public View viewAgree;
    public View viewMain;

    public ProgressSubmitHolder(@NonNull View itemView) {
        super(itemView);
        viewAgree = itemView.findViewById(ResUtil.getId(itemView.getContext(),"ll_notDeal_bad"));
        viewRefuse = itemView.findViewById(ResUtil.getId(itemView.getContext(),"ll_notDeal_nice"));
        // viewMain is the row's root view itself.
        viewMain = itemView;
    }

}
