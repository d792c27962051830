package com.dalnovo.inf;

import com.dalnovo.model.ChatMessageModel;

/**
 * Keeps messages whose send timed out.
 */
public interface IDealNotSendSuccessMessag {
    void reSendOldMsg();

    void saveErrorMsg(ChatMessageModel msg);

    void updateErrorMsgState(String sqlWhere, String values);
}
