package com.jalnotra.mraid.internal;

import com.jalnotra.utils.AdViewUtils;

class UrlTask implements Runnable {
    final UrlHandler handler;
    final String url;

    UrlTask(UrlHandler urlHandler, String str) {
        this.handler = urlHandler;
        this.url = str;
    }

    /**
     * Any exception from handleUrl is logged and swallowed, so it never escapes the thread running
     * this task.
     */
    public void run() {
        try {
            this.handler.handleUrl(this.url);
        } catch (Exception e) {
            AdViewUtils.logInfo(e.getLocalizedMessage());
        }
    }
}
