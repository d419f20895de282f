/*
 * Runs on the UI thread with the content that ExpandContentTask downloaded, and switches the view
 * to a newly created and configured WebView that shows it.
 */
package com.jalnotra.mraid;

class ShowExpandedTask implements Runnable {
    final String contentString;
    final ExpandContentTask task;

    ShowExpandedTask(ExpandContentTask expandContentTask, String contentString) {
        this.task = expandContentTask;
        this.contentString = contentString;
    }

    public void run() {
        // In state 3 the content is detached and the previous WebView is put back into the view
        // before its clients are cleared.
        if (this.task.view.state == 3) {
            this.task.view.detachContent();
            this.task.view.addView(this.task.view.previousWebView);
        }
        this.task.view.previousWebView.setWebChromeClient(null);
        this.task.view.previousWebView.setWebViewClient(null);
        this.task.view.webView = this.task.view.createWebView();
        this.task.view.configureWebView(this.task.view.webView);
        this.task.view.webView.loadDataWithBaseURL(null, this.contentString, "text/html", "UTF-8", null);
        // currentWebView and webViewReady change only after loading has started, so
        // onContentLoaded receives the new WebView.
        this.task.view.currentWebView = this.task.view.webView;
        this.task.view.webViewReady = true;
        this.task.view.onContentLoaded(this.task.view.currentWebView);
    }
}
