/*
 * Stand-in for the ad SDK's URL handler: a URL from the ad opens in whichever app shows it.
 */
package com.jalnotra.mraid.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlHandler {
    private final Context context;

    public UrlHandler(Context context) {
        this.context = context;
    }

    public void handleUrl(String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
