/*
 * Call addTo on a RecyclerView, then setOnItemClickListener. Until a listener is set, rows that
 * attach get no click listener and taps report nothing. One click listener object serves every row
 * and looks up the position only when a row is clicked.
 */
package com.beltevik.sdk.usercenter.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ilongyuan.sdk.common.R;

/**
 * Taps on the rows of a RecyclerView: each row view gets a click listener as it is attached, which
 * reports the row's adapter position. Kept on the RecyclerView (tag item_click_support), so addTo
 * twice gives the same helper.
 */
public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Shared by all rows; because the position is looked up at click time, it stays correct after
     * rows are moved or rebound.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mRecyclerView.getChildAdapterPosition(v);
            // getChildAdapterPosition gives NO_POSITION when a view's adapter position is unknown,
            // such as a row that is being removed, and such taps are dropped.
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClicked(mRecyclerView, v, position);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Acts only once a listener exists; rows that attached earlier are handled in
                    // setOnItemClickListener.
                    if (mOnItemClickListener != null) {
                        view.setOnClickListener(mOnClickListener);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag under item_click_support is what addTo looks up later, so a second addTo reuses
        // this helper instead of registering a second attach listener.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Passing null silences clicks: rows keep the shared click listener, but its null check then
     * reports nothing.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // rows attached before the listener came
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mRecyclerView.getChildAt(i).setOnClickListener(mOnClickListener);
        }
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, View v, int position);
    }
}
