package com.jalnotra.mraid;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.TimerTask;

class SnapshotCheckTask extends TimerTask {
    final MraidView.ScreenChecker checker;
    final WebView webView;

    SnapshotCheckTask(MraidView.ScreenChecker screenChecker, WebView webView) {
        this.checker = screenChecker;
        this.webView = webView;
    }

    /**
     * Runs on a Timer thread and moves itself to the UI thread. It skips a missing or hidden
     * WebView, then samples its drawing cache and reports a blank rendering to the listener.
     */
    public void run() {
        // The drawing cache is built on the UI thread, which also draws the WebView.
        if (this.webView != null && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this);
            return;
        }
        try {
            if (this.webView == null || !this.webView.isShown()) {
                return;
            }
            Bitmap drawingCache = this.webView.getDrawingCache(true);
            if (drawingCache != null && !drawingCache.isRecycled()) {
                Bitmap sample = this.checker.sample(drawingCache, this.checker.sampleSize(drawingCache.getWidth(), drawingCache.getHeight()));
                boolean isBlank = !this.checker.hasContent(sample);
                // A blank rendering is reported as load error 2
                if (isBlank && this.checker.owner.listener != null) {
                    this.checker.owner.listener.loadDataError(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
