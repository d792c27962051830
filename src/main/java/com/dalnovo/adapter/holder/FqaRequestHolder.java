/*
 * Shows the content text and the formatted time of one FqaRequestModel in a row.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.model.FqaRequestModel;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;

public class FqaRequestHolder extends BaseHolder<FqaRequestModel> {
    /**
     * Field initializers run after the super constructor returns, so itemView is already inflated
     * when these view lookups execute.
     */
    private Context context= itemView.getContext();
    private TextView content_tv=(TextView) itemView.findViewById(ResUtil.getId(context,"ilong_chat_request_context"));
    private TextView time_tv=(TextView) itemView.findViewById(ResUtil.getId(context,"ilong_chat_request_time"));

    public FqaRequestHolder(int layoutId, ViewGroup parent, int viewType) {
        super(layoutId, parent,viewType);
    }

    @Override
    public void refreshData(FqaRequestModel data, int position) {

        content_tv.setText(data.getContent());
        time_tv.setText(Tool.getDayTime(data.getTime()));

    }
}
