package com.jalnotra.mraid.listener;

import android.webkit.WebResourceResponse;

import com.jalnotra.mraid.MraidView;

/**
 * Callbacks from MraidView. loadDataError receives a code, with 2 meaning a blank rendering.
 */
public interface MraidListener {
    void loadDataError(int i);

    void mraidViewExpand(MraidView mraidView);

    void mraidViewLoaded(MraidView mraidView);

    WebResourceResponse onShouldIntercept(String str);

    void onShouldOverride(String str);
}
