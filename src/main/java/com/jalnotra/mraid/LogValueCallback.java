/*
 * Logs each value delivered to this ValueCallback at info level under the AdViewUtils.ADVIEW tag.
 */
package com.jalnotra.mraid;

import android.util.Log;
import android.webkit.ValueCallback;

import com.jalnotra.utils.AdViewUtils;

class LogValueCallback implements ValueCallback {
    final MraidView view;

    LogValueCallback(MraidView mraidView) {
        this.view = mraidView;
    }

    public void logValue(String value) {
        Log.i(AdViewUtils.ADVIEW, value);
    }

    /**
     * The raw ValueCallback delivers an Object, so a value that is not a String makes this cast
     * throw ClassCastException.
     */
    public void onReceiveValue(Object value) {
        logValue((String) value);
    }
}
