package com.cyvonex.vkhybridge.appBrigdgeContainer;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Wraps the caller's chrome client (which may be null) and hands every callback to it.
 */
public class HWebChromeClient extends WebChromeClient {

    /**
     * May be null. Then methods with a result fall back to the default WebChromeClient behaviour,
     * and the void ones do nothing.
     */
    private WebChromeClient mClient;

    public HWebChromeClient(@Nullable WebChromeClient client) {
        mClient = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mClient != null) mClient.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mClient != null) mClient.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The inner client's result is returned as it is, so the inner client decides whether the
        // dialog is handled.
        return mClient != null ? mClient.onJsAlert(view, url, message, result) : super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return mClient != null ? mClient.onJsConfirm(view, url, message, result) : super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return mClient != null ? mClient.onJsPrompt(view, url, message, defaultValue, result) : super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return mClient != null ? mClient.onConsoleMessage(consoleMessage) : super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true obliges the handler to call filePathCallback. The default returns false.
        return mClient != null ? mClient.onShowFileChooser(webView, filePathCallback, fileChooserParams) : super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
