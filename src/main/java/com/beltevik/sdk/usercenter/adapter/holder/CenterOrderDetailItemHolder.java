package com.beltevik.sdk.usercenter.adapter.holder;

import android.view.ViewGroup;

/**
 * A row of the order detail: what (name) and its value (info); bound as a safety-settings row is,
 * from the order detail's own layout.
 */
public class CenterOrderDetailItemHolder extends CenterSafeSettingItemHolder {

    public CenterOrderDetailItemHolder(int resource, ViewGroup root, int viewType) {
        super(resource, root, viewType);
    }
}
