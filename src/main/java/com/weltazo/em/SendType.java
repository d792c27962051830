package com.weltazo.em;

/** Where a stored event row stands: not sent yet, sent, or a send that failed (tried again later). */
public enum SendType {
    FAIL, SUCCESSS, WAIT
}
