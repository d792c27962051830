/*
 * Told whether the user marked an answer solved, with its faqId.
 */
package com.dalnovo.inf;

public interface ReplyOnclick {
    void replySolve(boolean isSolved, String faqId);
}
