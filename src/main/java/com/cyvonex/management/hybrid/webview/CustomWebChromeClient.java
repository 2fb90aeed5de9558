/*
 * Bridges a WebView's chrome events to native code: load progress goes to an optional
 * ProgressListener, and HTML file inputs are served by native pickers. When the view's context is
 * itself a FragmentActivity, onShowFileChooser first asks for storage and camera permissions.
 * select then finds the hosting FragmentActivity and starts either a camera capture or a gallery
 * pick through SelectFile. Picker results reach filePathCallback, with an empty array on cancel or
 * denial.
 */
package com.cyvonex.management.hybrid.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.cyvonex.management.hybrid.ProgressListener;
import com.cyvonex.management.util.selectfile.SelectFile;
import com.zhihu.matisse.Matisse;

import java.util.List;

public class CustomWebChromeClient extends WebChromeClient{

    /**
     * May be null; progress is then only passed to the superclass.
     */
    private ProgressListener mListener;

    public CustomWebChromeClient(ProgressListener listener){
        this.mListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mListener != null){
            mListener.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Permissions are requested only when the context is a FragmentActivity directly; a
        // wrapped context skips this step and goes straight to select, which unwraps it.
        if(webView.getContext() instanceof FragmentActivity){
            new RxPermissions((FragmentActivity) webView.getContext())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if(granted){
                            // The context here is a FragmentActivity, so select cannot return
                            // false and its result is not needed; true was already returned to the
                            // WebView.
                            select(webView,filePathCallback,fileChooserParams);
                        } else {
                            // release the chooser so the page can open it again
                            filePathCallback.onReceiveValue(new Uri[]{});
                            Toast.makeText(webView.getContext(),"权限授予失败，请在设置中手动打开",Toast.LENGTH_SHORT).show();
                        }
                    },Throwable::printStackTrace);
            // Returned before the user answers the permission prompt, telling the WebView that
            // filePathCallback will be called later.
            return true;
        }
        return select(webView,filePathCallback,fileChooserParams);
    }

    private boolean select(WebView webView, ValueCallback<Uri[]> filePathCallback,
                              FileChooserParams fileChooserParams){
        // The picker needs the FragmentActivity behind the view's context (a wrapper such as a
        // theme may stand between them); without one the file input is left to the WebView.
        Context context = webView.getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            return false;
        }
        // Capture mode is read only on API 21 and up; a null params object falls through to the
        // gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams != null
                && fileChooserParams.isCaptureEnabled()) {
            //拍照
            long time = System.currentTimeMillis();
            SelectFile.getInstance((FragmentActivity) context)
                    .startTakePhoto(101, time, (responseCode, data, extra) -> {
                        if(responseCode == Activity.RESULT_OK){
                            // On success the first extra element is expected to be the photo's
                            // location as a String, parsed into the single result Uri.
                            filePathCallback.onReceiveValue(new Uri[]{Uri.parse((String) extra[0])});
                            return;
                        }
                        filePathCallback.onReceiveValue(new Uri[]{});
                    });
            return true;
        }
        //打开相册
        boolean multiple = false;
        // On older platforms, or with null params, the gallery opens in single-select mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            multiple = fileChooserParams != null
                    && fileChooserParams.getMode()
                    == FileChooserParams.MODE_OPEN_MULTIPLE;
        }
        SelectFile.getInstance((FragmentActivity) context)
                .startSelectImage(100, multiple, (responseCode, data, extra) -> {
                    if (responseCode == Activity.RESULT_OK) {
                        // Matisse reads the selected Uris from the returned Intent; they are
                        // copied into an array because the callback takes Uri[].
                        List<Uri> result = Matisse.obtainResult(data);
                        Uri[] uris = new Uri[result.size()];
                        result.toArray(uris);
                        filePathCallback.onReceiveValue(uris);
                        return;
                    }
                    filePathCallback.onReceiveValue(new Uri[]{});
                });
        return true;
    }
}
