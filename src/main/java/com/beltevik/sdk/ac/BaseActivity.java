package com.beltevik.sdk.ac;

import android.app.Activity;

import com.beltevik.sdk.analytics.EventTracker;

/** A screen of the SDK; each showing of it is tracked under its name. */
public abstract class BaseActivity extends Activity {

    public abstract String getActivityName();

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackEvent(getActivityName());
    }
}
