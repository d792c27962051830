package com.dalnovo.model.em;

/**
 * Send state of an own chat message.
 */
public enum MessageSendType {
    SENDING, SUCEESS, FAIL
}
