package com.dalnovo.inf;

/**
 * Told by CSSDK.notifyDestroy that the screen under a tag closed.
 */
public interface FragmentListener {
    void onDestroy(String tag);
}
