// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage prints each message the game's Java side
// sends to Unity as object.method(value) and keeps it, so that a driver or a test can read what Unity got.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Every message sent so far, each as {object, method, value}. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String value) {
        synchronized (messages) {
            messages.add(new String[]{object, method, value});
        }
        System.out.println(object + "." + method + "(" + value + ")");
    }
}
