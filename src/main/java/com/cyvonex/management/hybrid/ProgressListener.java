package com.cyvonex.management.hybrid;

import android.webkit.WebView;

public interface ProgressListener {
    /**
     * Receives the WebView whose progress changed along with its new progress value.
     */
    void onProgressChanged(WebView view, int newProgress);
}
