/*
 * Shows dynamic slides during course playback by loading a container page and driving it through
 * JavaScript. onSlideInit stores the slide and course data, loads the container and arms a
 * 30-second timeout. The page then calls setDCWContainerReady through DynamicSlideWebInterface.
 * loadSlideData cancels the timeout, reports readiness, and sends the ready flag, the slide to
 * open and the playback data. Until then mIsFinishedLoad is false and seeks, plays and foreground
 * events are ignored. After that, mSlideLoading, which the page's loading events set, also gates
 * them.
 */
package com.cyvonex.app.playback.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.app.dbysdk.PlaybackInfo;
import com.cyvonex.app.playback.utils.L;
import com.cyvonex.app.playback.view.web.helper.WebContainerHelper;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DynamicSlideView extends BaseDSWebView {

    private static final String TAG = "DynamicSlideView";


    public static final String EVENT_NATIVE_PLAYBACK_RESUME = "EVENT_NATIVE_PLAYBACK_RESUME";
    public static final String EVENT_NATIVE_PLAYBACK_PAUSE = "EVENT_NATIVE_PLAYBACK_PAUSE";
    public static final String EVENT_NATIVE_ENTER_FOREGROUND = "EVENT_NATIVE_ENTER_FOREGROUND";
    public static final String EVENT_NATIVE_ENTER_BACKGROUND = "EVENT_NATIVE_ENTER_BACKGROUND";

    /**
     * The time a load may take, in milliseconds, before onPageTimeOut is reported: 30 * 1000 = 30
     * s.
     */
    public static final int TIME_OUT = 30 * 1000;

    private WebHandler mHandler;

    private String mSlideUUID;
    private String mSlideUrl;

    /**
     * Stays true until the page reports its document ready. It is volatile because the JavaScript
     * bridge thread writes it while the UI thread reads it.
     */
    private volatile boolean mSlideLoading = true;
    private PlaybackInfo mPlayBackInfo;

    private WebLoadCallback mLoadCallback;

    public static final int CASE_TIME_OUT = 0;
    public static final int CASE_PLAY_AT_TIME = 1;


    /**
     * Set once the container reports ready and cleared by reload. It decides whether onSlideInit
     * loads the container or only opens the slide.
     */
    private boolean mIsFinishedLoad;

    private long mTimeStart;
    private long mTimeEnd;

    /**
     * The raw dynamic data string from PlaybackInfo, which setDynamicSlidePlaybackData turns into
     * a JavaScript value.
     */
    private String mSetData;

    public DynamicSlideView(Context context) {
        this(context, null);
    }


    public DynamicSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        initData();
    }

    @SuppressLint("AddJavascriptInterface")
    private void initData() {
        mHandler = new WebHandler(this);
        setWebViewClient(new WebClient());
        // Exposes the bridge to the page as window.dcwNativeInterface, so the page can report
        // readiness and loading state.
        addJavascriptInterface(new DynamicSlideWebInterface(this)
                , DynamicSlideWebInterface.JS_NAME);
    }

    public void onSlideInit(PlaybackInfo element, String uuid, String url) {
        // uuid and url must be non-null. Passing the same pair again does nothing, so a repeated
        // init does not restart the load.
        if (uuid.equals(mSlideUUID) && url.equals(mSlideUrl)) {
            return;
        }
        mSlideUUID = uuid;
        mSlideUrl = url;
        mPlayBackInfo = element;
        // Before the container is ready, the course times and data are captured and the container
        // is loaded. After that, only the new slide is opened in the running page, and the stored
        // times and data stay as they were.
        if (!mIsFinishedLoad) {
            if (mPlayBackInfo != null
                    && mPlayBackInfo.getClassRoomInfo() != null
                    && mPlayBackInfo.getClassRoomInfo().getAuthInfo() != null) {
                mTimeStart = mPlayBackInfo.getClassRoomInfo().getAuthInfo().getCourseStartTime();
                mTimeEnd = mPlayBackInfo.getClassRoomInfo().getAuthInfo().getCourseEndTime();
            }
            mSetData = element != null ? element.getDynamicData() : null;
            start();
        } else {
            openDynamicSlide();
        }
    }

    private void start() {

        // Without auth info there is no room id to build the address. Nothing loads, no timeout is
        // armed, and no load callback follows.
        if (mPlayBackInfo == null
                || mPlayBackInfo.getClassRoomInfo() == null
                || mPlayBackInfo.getClassRoomInfo().getAuthInfo() == null) {
            return;
        }
        L.e(TAG, "callback web start~");
        waitForCallback();
        loadUrl(WebContainerHelper.generateContainerAddress(mPlayBackInfo.getClassRoomInfo().getAuthInfo().getRoomId(), mPlayBackInfo.getUserId()));

    }


    /**
     * Called from the JavaScript bridge thread when the container reports ready. The timeout is
     * cancelled first so it cannot report a failure. Each callJs is posted in order, so setReady
     * reaches the page before the slide is opened and its data is sent.
     */
    public void loadSlideData() {
        mIsFinishedLoad = true;
        finishWaitCallback();
        urlLoadReady();
        setReady();
        openDynamicSlide();
        setDynamicSlidePlaybackData();
    }


    public void setReady() {
        String jsStr = "javascript:window.setWebviewReady('android')";
        callJs(jsStr);
    }


    public void openDynamicSlide() {
        if (TextUtils.isEmpty(mSlideUrl) || TextUtils.isEmpty(mSlideUUID)) {
            return;
        }

        // With url "a.html" and uuid "u1" this builds
        // javascript:jsInterface.openDynamicSlide("a.html","u1",2,false). JSONObject.quote escapes
        // both values inside the call.
        String jsStr = String.format("javascript:jsInterface.openDynamicSlide(%s,%s,2,%s)",
                JSONObject.quote(mSlideUrl), JSONObject.quote(mSlideUUID), false);
        callJs(jsStr);
    }

    public void setDynamicSlidePlaybackData() {
        String jsStr = String.format("javascript:window.jsInterface.setDynamicSlidePlaybackData(%s)", toJsValue(mSetData));
        callJs(jsStr);

    }

    /**
     * Turns the stored data into a JavaScript literal. Null, JSON null or text that cannot be
     * parsed give null, and a JSON string is quoted again. An object, array, number or boolean is
     * printed back, so {"a":1} stays {"a":1}.
     */
    private static String toJsValue(String json) {
        if (json == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            if (value == null || value == JSONObject.NULL) {
                return "null";
            }
            return value.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "null";
        }
    }


    public void seekWithTime(long time, boolean isSeek) {

        // A seek only needs a finished container. A play-position update is also skipped while the
        // document is loading.
        if (!mIsFinishedLoad || (!isSeek && isLoading())) {
            return;
        }

        // A seek time is an offset from course start and a play time is absolute. With mTimeStart
        // 1000, a seek to 500 sends currentTs "1500", while a play at 500 sends "500".
        String data = String.format("{'playStartTs':\"%s\",'playEndTs':\"%s\",'currentTs':\"%s\"}", mTimeStart, mTimeEnd, isSeek ? (mTimeStart + time) : time);

        String jsStr = String.format("javascript:window.jsInterface.setCoursePlayPosition(%s,%s)", data, isSeek);
        if (isSeek) {//seek
            // Marks the document as loading until the page sends EVENT_DCW_IFRAME_READY. Until
            // then play updates, doPlay and doForeground are held back.
            setDocLoading(true);
            callJs(jsStr);
        } else {
            // Play updates go through the handler, which drops any that are still queued when one
            // runs.
            Message msg = mHandler.obtainMessage();
            msg.what = CASE_PLAY_AT_TIME;
            msg.obj = jsStr;
            msg.sendToTarget();
        }
    }

    private boolean isLoading() {
        return !mIsFinishedLoad || mSlideLoading;
    }

    public void setDocLoading(boolean isLoading) {
        mSlideLoading = isLoading;
    }

    public void doPause() {
        sendDCWEventFromHost(EVENT_NATIVE_PLAYBACK_PAUSE);
    }

    public void doPlay() {
        // Resume and foreground are sent only once the document is ready, while pause and
        // background are always sent.
        if (isLoading()) {
            return;
        }
        sendDCWEventFromHost(EVENT_NATIVE_PLAYBACK_RESUME);
    }

    public void doForeground() {
        if (isLoading()) {
            return;
        }
        sendDCWEventFromHost(EVENT_NATIVE_ENTER_FOREGROUND);
    }

    public void doBackground() {
        sendDCWEventFromHost(EVENT_NATIVE_ENTER_BACKGROUND);
    }

    private void sendDCWEventFromHost(String eventName) {
        JSONObject data = new JSONObject();
        try {
            data.put("nativeType", "android");
            // For example:
            // window.sendDCWEventFromHost("EVENT_NATIVE_PLAYBACK_PAUSE",{"nativeType":"android"}).
            callJs(String.format("javascript:window.sendDCWEventFromHost(\"%s\",%s)", eventName, data.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    private void waitForCallback() {
        mHandler.removeMessages(CASE_TIME_OUT);
        // Any earlier timeout is removed first so only one is armed.
        mHandler.sendEmptyMessageDelayed(CASE_TIME_OUT, TIME_OUT);
    }

    private void finishWaitCallback() {
        // Cancels the pending timeout once loading has succeeded or failed.
        mHandler.removeMessages(CASE_TIME_OUT);
    }

    public void urlLoadReady() {
        // Relies on setLoadCallback having been called, since there is no null check.
        mLoadCallback.onPageReady();
    }

    private void loadUrlTimeOut() {
        mLoadCallback.onPageTimeOut();
    }

    public void setLoadCallback(WebLoadCallback loadCallback) {
        this.mLoadCallback = loadCallback;
    }


    @Override
    public void reload() {
        // Arms a new timeout and clears mIsFinishedLoad. Until the page reports ready again, seeks
        // and plays are ignored and onSlideInit takes the loading path.
        waitForCallback();
        super.reload();
        mIsFinishedLoad = false;
    }

    @Override
    public void release() {
        super.release();
        // Drops pending messages so that no timeout or play update reaches the destroyed view.
        mHandler.removeMessages(CASE_TIME_OUT);
        mHandler.removeMessages(CASE_PLAY_AT_TIME);
    }

    private static class WebHandler extends Handler {
        /**
         * The soft reference lets the view be collected while messages are queued. A message that
         * arrives after that is dropped.
         */
        SoftReference<DynamicSlideView> viewRef;

        private WebHandler(DynamicSlideView view) {
            // Binds to the looper of the thread that creates it, so messages are handled on the
            // thread that built the view.
            super();
            this.viewRef = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DynamicSlideView view = viewRef.get();
            if (view == null) {
                removeMessages(CASE_TIME_OUT);
                return;
            }
            switch (msg.what) {
                case CASE_TIME_OUT:
                    view.loadUrlTimeOut();
                    break;
                case CASE_PLAY_AT_TIME:
                    // Play updates queued behind this one are dropped, so a burst of updates leads
                    // to a single script call.
                    removeMessages(CASE_PLAY_AT_TIME);
                    // The handler already runs on the view's thread, so the script runs without
                    // another post.
                    view.callJsWithoutPost((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }


    interface WebLoadCallback {

        void onPageStarted();

        void onPageReady();

        void onPageFinished();


        void onReceivedError();

        void onPageTimeOut();
    }


    private class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadCallback.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadCallback.onPageFinished();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed container page counts; a failed image or script inside it does not.
            if (!request.isForMainFrame()) {
                return;
            }
            // Cancels the timeout so that a failed load is not also reported as a timeout.
            finishWaitCallback();
            mLoadCallback.onReceivedError();
        }
    }
}
