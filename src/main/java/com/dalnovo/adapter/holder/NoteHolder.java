/*
 * Shows a note row whose single TextView is cleared on each bind, then filled from the message
 * only for "text" notes. A recycled view therefore does not keep an earlier note's text.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.tool.ResUtil;

public class NoteHolder extends BaseHolder<ChatMessageModel>{
    private Context context= itemView.getContext();
    /**
     * Like other field initializers, this runs after the super constructor, so itemView is already
     * inflated.
     */
    private TextView chat_note_text=(TextView) itemView.findViewById(ResUtil.getId(itemView.getContext(),"chat_note_text"));
    public NoteHolder(int layoutId, ViewGroup parent, int viewType) {
        super(layoutId, parent,viewType);
    }

    @Override
    public void refreshData(ChatMessageModel data, int position) {
        super.refreshData(data, position);
        // Only "text" notes show text; a "chat start" note or one of another type shows none.
        chat_note_text.setText("");
        if (data.type.equals("text")) {
            if (!data.getData().equals("chat start")){
                chat_note_text.setText(data.getData());
            }
        }

    }
}
