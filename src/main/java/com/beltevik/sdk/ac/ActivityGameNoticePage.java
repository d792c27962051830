package com.beltevik.sdk.ac;

import android.app.Activity;

/** The game notice page (the pack config's active notice). Nothing opens it yet. */
public class ActivityGameNoticePage extends Activity {
}
