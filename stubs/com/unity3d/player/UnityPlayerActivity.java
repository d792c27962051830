// Stand-in for the Unity engine's host activity (Unity is the host program and is not rebuilt here):
// a plain Activity that the game's MainActivity extends, so that it runs under Robolectric.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
