package com.beltevik.sdk.usercenter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView no taller than a share of the screen's height (setListViewHeight); it scrolls past that.
 */
public class MaxListView extends ListView {
    private float maxShare;

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The greatest height as a share of the screen's height (0.4f = 40 %); 0 leaves it free. */
    public void setListViewHeight(float share) {
        maxShare = share;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxShare > 0) {
            int max = (int) (getResources().getDisplayMetrics().heightPixels * maxShare);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
