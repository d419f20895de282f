/*
 * Stand-in for the ad SDK's MRAID view (an ad service that is not rebuilt here): only what the
 * app's MRAID helpers use. It downloads content, makes and configures WebViews, shows them and
 * reports to its MraidListener; ScreenChecker tells a blank rendering from one with content.
 */
package com.jalnotra.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalnotra.mraid.listener.MraidListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MraidView extends FrameLayout {
    /** 3 while expanded content is shown. */
    int state;
    final Context context;
    WebView webView;
    WebView previousWebView;
    WebView currentWebView;
    boolean webViewReady;
    public MraidListener listener;

    public MraidView(Context context) {
        super(context);
        this.context = context;
        previousWebView = createWebView();
        configureWebView(previousWebView);
        currentWebView = previousWebView;
        addView(previousWebView);
    }

    /** The text at [url], null when it can't be read. */
    String downloadContent(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    output.write(buffer, 0, read);
                }
                return output.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    WebView createWebView() {
        return new WebView(context);
    }

    @SuppressWarnings("deprecation")
    void configureWebView(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.setDrawingCacheEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (listener != null) {
                    listener.onShouldOverride(request.getUrl().toString());
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return listener == null ? null : listener.onShouldIntercept(request.getUrl().toString());
            }
        });
    }

    /** Takes the shown content out of the view. */
    void detachContent() {
        removeView(currentWebView);
    }

    /** Shows the newly loaded WebView and tells the listener. */
    void onContentLoaded(WebView view) {
        if (view.getParent() == null) {
            removeAllViews();
            addView(view);
        }
        state = 3;
        if (listener != null) {
            listener.mraidViewExpand(this);
        }
    }

    static class ScreenChecker {
        final MraidView owner;

        ScreenChecker(MraidView owner) {
            this.owner = owner;
        }

        /** Shrinks large renderings, so at most about 64 pixels a side are looked at. */
        int sampleSize(int width, int height) {
            return Math.max(1, Math.max(width, height) / 64);
        }

        Bitmap sample(Bitmap bitmap, int size) {
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / size), Math.max(1, bitmap.getHeight() / size), false);
        }

        /** Content is any pixel that is neither transparent nor white. */
        boolean hasContent(Bitmap bitmap) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int pixel = bitmap.getPixel(x, y);
                    if (Color.alpha(pixel) != 0 && (pixel | 0xff000000) != Color.WHITE) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
