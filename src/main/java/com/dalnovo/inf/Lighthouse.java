package com.dalnovo.inf;

/**
 * A chat row that is lit (answerable) until a newer one of its kind arrives.
 */
public interface Lighthouse {
    void setLight(boolean light);

    boolean hasLight();
}
