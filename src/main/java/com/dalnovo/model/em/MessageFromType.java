package com.dalnovo.model.em;

/**
 * Who a chat row comes from; the ordinal is the row's view type in ChatAdapter.
 */
public enum MessageFromType {
    MYSELF, SERVICE, FQA, FQA_REPLY, FQA_REPLY_NORESULT, REQUEST, NOTE
}
