package com.beltevik.sdk.usercenter.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical list that measures all its rows, so it can sit inside a scrolling parent (androidx's
 * LinearLayoutManager measures its content itself).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
