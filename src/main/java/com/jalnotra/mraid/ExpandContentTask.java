/*
 * Downloads the content for a URL off the UI thread, then hands non-empty content to
 * ShowExpandedTask on the activity's UI thread. Null or empty content is only logged. The view's
 * context must be an Activity.
 */
package com.jalnotra.mraid;

import android.app.Activity;
import android.text.TextUtils;

import com.jalnotra.utils.AdViewUtils;

class ExpandContentTask implements Runnable {
    final String url;
    final MraidView view;

    ExpandContentTask(MraidView mraidView, String url) {
        this.view = mraidView;
        this.url = url;
    }

    public void run() {
        String contentString = this.view.downloadContent(this.url);
        if (!TextUtils.isEmpty(contentString)) {
            ((Activity) this.view.context).runOnUiThread(new ShowExpandedTask(this, contentString));
        } else {
            AdViewUtils.logInfo("Could not load part 2 expanded content for URL: " + this.url);
        }
    }
}
