package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shared base for the chat list rows; subclasses find their views after inflation and override
 * refreshData.
 */
public class BaseHolder<T> extends RecyclerView.ViewHolder {
    public BaseHolder(int layoutId, ViewGroup parent, int viewType){
        // Inflates layoutId without attaching it to parent, because RecyclerView attaches item views
        // itself.
        super(((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parent, false));
    }

    /**
     * Does nothing here, so subclasses need not call it.
     */
    public void refreshData(T data,int position){

    }
}
