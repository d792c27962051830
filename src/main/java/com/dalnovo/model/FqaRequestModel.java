package com.dalnovo.model;

import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.tool.Tool;

/**
 * Chat row echoing what the user asked the FAQ search.
 */
public class FqaRequestModel extends MessageModel {
    private String content;

    /**
     * The time is in seconds, as Tool.getTime gives it; callers scale it.
     */
    public static FqaRequestModel creatRequest(String content, MessageFromType type) {
        FqaRequestModel model = new FqaRequestModel();
        model.content = content;
        model.setMessageType(type);
        model.setTime(Tool.getTime());
        return model;
    }

    public String getContent() {
        return content;
    }
}
