/*
 * Wraps one URL for UrlHandler.handleUrl and logs any Exception's localized message at info level
 * instead of letting it propagate.
 */
package com.jalnotra.mraid.internal;

import com.jalnotra.utils.AdViewUtils;

class UrlTask implements Runnable {
    final UrlHandler handler;
    final String url;

    UrlTask(UrlHandler urlHandler, String url) {
        this.handler = urlHandler;
        this.url = url;
    }

    public void run() {
        try {
            this.handler.handleUrl(this.url);
        } catch (Exception e) {
            AdViewUtils.logInfo(e.getLocalizedMessage());
        }
    }
}
