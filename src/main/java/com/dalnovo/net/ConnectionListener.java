package com.dalnovo.net;

/**
 * Told when the network comes up or goes down.
 */
public interface ConnectionListener {
    void onChangedConnect();

    void onChangedDisConnect();
}
