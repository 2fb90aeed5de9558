/*
 * Receives calls from the container page, which sees it as dcwNativeInterface, and forwards them
 * to the DynamicSlideView it was built with. The page reports document loading state through
 * sendDCWEventForHost and container readiness through setDCWContainerReady. Both methods run on
 * the WebView's JavaScript bridge thread.
 */
package com.cyvonex.app.playback.view.web;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import com.cyvonex.app.playback.utils.L;

@Keep
public class DynamicSlideWebInterface {

    public static final String EVENT_DCW_IFRAME_READY = "EVENT_DCW_IFRAME_READY";
    public static final String EVENT_DCW_IFRAME_LOADING = "EVENT_DCW_IFRAME_LOADING";

    public static final String JS_NAME = "dcwNativeInterface";

    private DynamicSlideView mActiveDocView;

    public DynamicSlideWebInterface(DynamicSlideView activeDocView) {
        this.mActiveDocView = activeDocView;
    }

    @JavascriptInterface
    public void sendDCWEventForHost(String[] args) {
        // Only the first element, the event name, is read. A null or empty array, a null name or
        // an unknown name is ignored.
        if (args == null || args.length <= 0 || args[0] == null) {
            return;
        }
        L.i("devuser", "sendDCWEventForHost：" + args[0]);
        switch (args[0]) {
            case EVENT_DCW_IFRAME_LOADING:
                mActiveDocView.setDocLoading(true);
                break;
            case EVENT_DCW_IFRAME_READY:
                mActiveDocView.setDocLoading(false);
                break;
            default:
                break;
        }
    }


    @JavascriptInterface
    public void setDCWContainerReady(String jsData) {
        L.i("devuser", "setDCWContainerReady");
        // Starts the ready sequence on the bridge thread, and the view posts its UI work.
        mActiveDocView.loadSlideData();
    }

}
