/*
 * Callbacks for a MraidView: load errors by code, expand and loaded events, and per-URL intercept
 * and override hooks.
 */
package com.jalnotra.mraid.listener;

import android.webkit.WebResourceResponse;

import com.jalnotra.mraid.MraidView;

public interface MraidListener {
    void loadDataError(int errorCode);

    void mraidViewExpand(MraidView mraidView);

    void mraidViewLoaded(MraidView mraidView);

    WebResourceResponse onShouldIntercept(String url);

    void onShouldOverride(String url);
}
