/*
 * Shows a ticket form's image paths in a four-column vertical grid and routes item clicks back to
 * the form and its fragment. initView must run first: it binds the form's image list to a new
 * adapter, and until then onImageChanged does nothing. Clicks on local paths only log. Other
 * clicks launch a content picker through the fragment. Deletes remove local paths from the list
 * and report to the change callback.
 */
package com.dalnovo.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.adapter.TicketImgRecyclerAdapter;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.model.TicketForm;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;

public class RecyclerViewImg extends RecyclerView {
    Context mContext;
    TicketForm mTicket;
    TicketImgRecyclerAdapter mAdapter;
    TicketDetialFragment.OnImgChanged mChanged;
    public RecyclerViewImg(Context context) {
        super(context);
        mContext = context;
    }
    public RecyclerViewImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    public RecyclerViewImg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Refreshes the grid after the image list has been changed from outside this view.
     */
    public void onImageChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void initView(TicketForm ticketForm, TicketDetialFragment.OnImgChanged changed) {
        mTicket = ticketForm;
        mChanged = changed;
        // A null list is replaced first, so the adapter and the later size and remove calls never
        // get null.
        if (mTicket.getImgList()==null) {
            mTicket.setImgList(new ArrayList<String>());
        }

        mAdapter = new TicketImgRecyclerAdapter(mContext, mTicket.getImgList(), true);
        setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
        setAdapter(mAdapter);

        mAdapter.setOnItemClickLitener(new TicketImgRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onImageClick(String url) {
                // Local images are already picked; anything else is the "add" slot that opens the picker
                if(url.contains("content://") || url.contains("file://") || url.startsWith("/")) {
                    Logd.i("放大图片");
                } else {
                    // The check is "more than 6", so a list of 7 or more entries shows the limit
                    // toast and returns, while at 6 entries the picker still opens.
                    if (mTicket.getImgList().size() > 6) {
                        Toast.makeText(mContext, ResUtil.getStringId(mContext, "image_most"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The ticket's index is passed as the request code, so the activity result
                    // that comes back carries that index.
                    TicketDetialFragment.instance.startActivityForResult(intent, mTicket.getIndex());
                }
            }

            @Override
            public void onTextClick(String text) {

            }

            @Override
            public void onDelCick(String url) {
                // Any url that is not a local path is ignored here. mChanged is called without a
                // null check, so initView needs a non-null callback.
                if(url.contains("content://") || url.contains("file://") || url.startsWith("/")) {
                    mTicket.getImgList().remove(url);
                    mAdapter.notifyDataSetChanged();
                    mChanged.onChanged();
                }
            }
        });
    }
}
