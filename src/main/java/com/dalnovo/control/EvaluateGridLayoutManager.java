package com.dalnovo.control;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid of the rating reasons. It sits inside scrolling content, so it does not scroll itself and
 * lays out all its rows. rowItems is how many reasons a full row holds (the callers' span look-ups
 * give each of them spanCount / rowItems spans).
 */
public class EvaluateGridLayoutManager extends GridLayoutManager {
    public EvaluateGridLayoutManager(Context context, int spanCount, int rowItems) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
