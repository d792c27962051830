/*
 * Keeps a ticket row's root view and the TicketForm last passed to setData, both public so the
 * adapter can read them.
 */
package com.dalnovo.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.model.TicketForm;

public class TicketHolder extends RecyclerView.ViewHolder {
    public TicketForm ticketData;
    public View mView;

    public TicketHolder(@NonNull View itemView) {
        super(itemView);
        mView = itemView;
    }

    public void setData(TicketForm ticketData){
        this.ticketData = ticketData;
    }
}
