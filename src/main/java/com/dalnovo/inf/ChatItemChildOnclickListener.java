/*
 * Taps inside a chat row: its picture, or its send-failed view with the row position.
 */
package com.dalnovo.inf;

import android.view.View;

import com.dalnovo.model.ChatMessageModel;

public interface ChatItemChildOnclickListener {
    void chatImageOnClik(View view, ChatMessageModel data);

    void sendFailOnclick(View view, int position, ChatMessageModel data);
}
