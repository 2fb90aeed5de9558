/*
 * Hosts the slide WebView, inflated from a layout, and connects it to playback control and to a
 * retry view. Playback actions that arrive through IPlayControlCallback go one-for-one to the
 * DynamicSlideView. Load events from the view come back through WebLoadCallback and are posted to
 * this layout's thread. There they switch the WebView's visibility and ask the registered
 * OnCourseWareLoadListener to show or hide its retry view. A refresh click reloads the page, and
 * onBackAction releases the WebView.
 */
package com.cyvonex.app.playback.view.web;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cyvonex.app.dbysdk.PlaybackInfo;
import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.iinterface.IPlayControlCallback;
import com.cyvonex.app.playback.utils.L;

public class DynamicSlideLayout extends FrameLayout implements IPlayControlCallback,DynamicSlideView.WebLoadCallback {


    private DynamicSlideView mContentView;

    private IPlayControlCallback.OnCourseWareLoadListener mOnCourseWareLoadListener;


    public DynamicSlideLayout(@NonNull Context context) {
        this(context, null);
    }

    public DynamicSlideLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.m_playback_webview_layout, this);
        // The layout must contain a DynamicSlideView with the id webview. This layout has to
        // register as its load callback, because the view calls the callback without a null check.
        mContentView = findViewById(R.id.webview);
        mContentView.setLoadCallback(this);
    }


    public void onSlideInit(PlaybackInfo info, String uuid, String url) {
        mContentView.onSlideInit(info, uuid, url);
    }


    @MainThread
    private void showLoading() {
        mContentView.setVisibility(VISIBLE);
        if (mOnCourseWareLoadListener != null) {
            mOnCourseWareLoadListener.hideRetryView();
        }
    }

    /**
     * Does the same as showLoading: the page stays visible both while it loads and once it is
     * ready, and only errors hide it.
     */
    @MainThread
    private void showContainer() {
        mContentView.setVisibility(VISIBLE);
        if (mOnCourseWareLoadListener != null) {
            mOnCourseWareLoadListener.hideRetryView();
        }
    }


    /**
     * Hides the page and asks for a retry view. With no listener set, the page is only hidden.
     */
    @MainThread
    private void showError() {
        mContentView.setVisibility(GONE);
        if (mOnCourseWareLoadListener != null) {
            mOnCourseWareLoadListener.showRetryView();
        }
    }

    @Override
    public void onPageStarted() {
        log("onPageStarted");
        // onPageReady can arrive from the JavaScript bridge thread, so every UI change is posted
        // to this view's thread.
        post(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        });
    }

    @Override
    public void onPageReady() {
        log("onPageReady");
        post(new Runnable() {
            @Override
            public void run() {
                showContainer();
            }
        });

    }

    /**
     * Nothing happens here, because the container finishing its load does not mean the slides are
     * ready. Readiness is reported through onPageReady.
     */
    @Override
    public void onPageFinished() {

    }

    @Override
    public void onReceivedError() {
        log("onReceivedError");
        post(new Runnable() {
            @Override
            public void run() {
                showError();
            }
        });
    }

    @Override
    public void onPageTimeOut() {
        log("onPageTimeOut");
        post(new Runnable() {
            @Override
            public void run() {
                showError();
            }
        });
    }


    private void log(String msg) {
        L.i("devuser", msg);
    }


    @Override
    public void onPlayAction() {
        mContentView.doPlay();

    }

    @Override
    public void onResumeAction() {
        mContentView.doForeground();

    }

    @Override
    public void onPauseAction() {
        mContentView.doPause();

    }

    @Override
    public void onStopAction() {
        mContentView.doBackground();
    }

    /**
     * A play tick passes an absolute timestamp and is skipped while the document loads. A seek
     * passes an offset from course start.
     */
    @Override
    public void onPlayAtTime(long time) {
        mContentView.seekWithTime(time, false);

    }

    @Override
    public void onSeekAction(long time) {
        mContentView.seekWithTime(time, true);
    }

    @Override
    public void onBackAction() {
        // Destroys the WebView and cancels its pending timeout and play messages, so this is meant
        // as the last action.
        mContentView.release();
    }


    @Override
    public void onCourseWareRefreshClick() {
        if (mContentView != null) {
            mContentView.reload();
        }
    }

    /**
     * The listener may be null or never set. Every use is null-checked, so without a listener load
     * events only change the WebView's visibility.
     */
    public void setOnCourseWareLoadListener(IPlayControlCallback.OnCourseWareLoadListener l) {
        this.mOnCourseWareLoadListener = l;

    }
}
