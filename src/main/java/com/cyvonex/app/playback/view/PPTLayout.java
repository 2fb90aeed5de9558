/*
 * Shows one courseware page, either as a static image with a stroke overlay on top or as a dynamic
 * slide layout, switched by showActiveDoc(). For static pages, update() takes a list of fallback
 * image urls and the stroke paths, and tries the urls in order through Glide until one loads. A
 * small LOADING, ERROR or NORMAL state drives the loading view and a retry listener, and an
 * outside-loading flag can hide both. Playback control calls go only to the dynamic slide layout.
 * Refresh clicks go to the slide layout or to the Callback, depending on which mode is active.
 */
package com.cyvonex.app.playback.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.cyvonex.app.dbysdk.PlaybackInfo;
import com.cyvonex.app.playback.R;
import com.cyvonex.app.playback.iinterface.IPlayControlCallback;
import com.cyvonex.app.playback.view.web.DynamicSlideLayout;

public class PPTLayout extends RelativeLayout implements IPlayControlCallback {
    private PPTImageView             mPPTImage;
    private PPTPaintView             mPPTPaint;
    private View                     mLoadingView;
    /**
     * Url of the image now on screen. update() skips reloading when the new list still contains
     * it, and the field is cleared when a new load starts or the list is empty.
     */
    private String                   mCacheUrl;
    /**
     * Latest list passed to update(). Glide callbacks compare against it to tell whether their
     * result still belongs to the current page.
     */
    private String[]                 mCurrentUrls;
    private Callback                 mCallback;
    /**
     * When true, a loading indicator outside this view is in charge, so this layout keeps its own
     * loading view and retry view hidden.
     */
    private boolean                  mOutsideLoading = false;
    /**
     * Last state applied. setOutsideLoading() replays it when the flag changes.
     */
    private State                    mState;
    private DynamicSlideLayout       mDynamicSlideLayout;
    /**
     * Set by showActiveDoc(). While true, image loading and the loading, error and content state
     * changes all return early.
     */
    private boolean                  isDynamic;
    private OnCourseWareLoadListener mOnCourseWareLoadListener;

    enum State {
        LOADING,
        ERROR,
        NORMAL
    }

    public interface Callback {
        void onRefresh();
    }

    public PPTLayout(Context context) {
        super(context);
        init(context);
    }

    public PPTLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PPTLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 是否显示动态文档
     *
     * @param show
     */
    public void showActiveDoc(boolean show) {
        isDynamic = show;
        if (show) {
            mPPTImage.setVisibility(View.GONE);
            mPPTPaint.setVisibility(View.GONE);
            mDynamicSlideLayout.setVisibility(View.VISIBLE);
        } else {
            mPPTImage.setVisibility(View.VISIBLE);
            mPPTPaint.setVisibility(View.VISIBLE);
            // Pauses the dynamic document as it is hidden.
            mDynamicSlideLayout.setVisibility(View.GONE);
            mDynamicSlideLayout.onPauseAction();
        }
    }

    /**
     * 初始化动态文档
     *
     * @param info
     * @param id
     * @param url
     */
    public void initActiveDoc(PlaybackInfo info, String id, String url) {
        mDynamicSlideLayout.onSlideInit(info, id, url);
    }

    @Override
    public void onPlayAction() {
        // Only the dynamic slide layout receives playback control. The static page is driven by
        // update() and scroll() instead.
        mDynamicSlideLayout.onPlayAction();
    }

    @Override
    public void onPauseAction() {
        mDynamicSlideLayout.onPauseAction();
    }

    @Override
    public void onResumeAction() {
        mDynamicSlideLayout.onResumeAction();
    }

    @Override
    public void onStopAction() {
        mDynamicSlideLayout.onStopAction();
    }

    @Override
    public void onPlayAtTime(long time) {
        mDynamicSlideLayout.onPlayAtTime(time);
    }

    @Override
    public void onSeekAction(long timeStamp) {
        mDynamicSlideLayout.onSeekAction(timeStamp);
    }

    @Override
    public void onBackAction() {

    }

    @Override
    public void onCourseWareRefreshClick() {
        // Refresh goes to whichever page mode is active: the slide layout reloads itself, or the
        // owner is asked through Callback.
        if (isDynamic) {
            if (mDynamicSlideLayout != null) {
                mDynamicSlideLayout.onCourseWareRefreshClick();
            }
        } else if (mCallback != null) {
            mCallback.onRefresh();
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.m_playback_ppt_view_layout, this);
        mPPTImage = findViewById(R.id.playback_ppt_view_image);
        mPPTPaint = findViewById(R.id.playback_ppt_view_paint);
        mDynamicSlideLayout = findViewById(R.id.playback_active_doc);
        // Dynamic document load results reach the same retry listener as static image failures.
        // showRetry and hideRetry have no isDynamic check, so this works in dynamic mode.
        mDynamicSlideLayout.setOnCourseWareLoadListener(new OnCourseWareLoadListener() {
            @Override
            public void showRetryView() {
                showRetry();
            }

            @Override
            public void hideRetryView() {
                hideRetry();
            }
        });
        mLoadingView = findViewById(R.id.playback_ppt_loading);
        // Starts in the content state. No retry listener can be set yet, so hideRetry() does
        // nothing here.
        showContent();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void scroll(float y) {
        // The same offset goes to the image and the stroke overlay so they scroll together. The
        // overlay treats it as units of its 640-wide line data.
        mPPTImage.setScrollHeight(y);
        mPPTPaint.setScrollHeight(y);
    }

    public void update(final String[] urls, Path[] stuLines, Path[] teaLines) {
        //如果是动态文档 直接返回
        if (isDynamic) {
            return;
        }
        mCurrentUrls = urls;
        // Strokes are replaced before the url checks, so they change even when the image is kept.
        mPPTPaint.update(stuLines, teaLines);
        // With no urls the page shows content with no image and no error.
        if (urls == null || urls.length == 0) {
            mCacheUrl = null;
            showContent();
            mPPTImage.setVisibility(View.GONE);
            return;
        }
        // If the shown url appears anywhere in the new list, the image stays. Example: a.png is
        // shown and the new list is {b.png, a.png}, so a.png is kept and b.png is never loaded.
        if (!TextUtils.isEmpty(mCacheUrl)) {
            for (String url : urls) {
                if (TextUtils.equals(mCacheUrl, url)) {
                    return;
                }
            }
        }
        mCacheUrl = null;
        // Otherwise loading starts at the first url. Later urls are tried only as earlier ones
        // fail.
        updateImage(urls, 0);
    }

    private void updateImage(final String[] urls, final int index) {
        //如果是动态文档 直接返回
        if (isDynamic) {
            return;
        }
        // Each attempt hides the old image and shows loading until a result arrives.
        showLoading();
        mPPTImage.setVisibility(View.GONE);
        if (index >= 0 && index < urls.length) {
            // The target only receives the result. The drawable is put into mPPTImage by hand in
            // onResourceReady.
            ViewTarget<PPTLayout, GlideDrawable> target = new ViewTarget<PPTLayout, GlideDrawable>(this) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    //如果是动态文档 直接返回
                    if (isDynamic) {
                        return;
                    }
                    if (mCurrentUrls == null) {
                        return;
                    }
                    // A result is used only if its url is still in the current list, so a late
                    // image for a replaced page is dropped. A match also becomes mCacheUrl for the
                    // skip check in update().
                    for (String url : mCurrentUrls) {
                        if (TextUtils.equals(url, urls[index])) {
                            mCacheUrl = url;
                            showContent();
                            mPPTImage.setVisibility(View.VISIBLE);
                            mPPTImage.setImageDrawable(resource.getCurrent());
                            break;
                        }
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // Failure moves to the next fallback url; an empty or fully failed list
                    // reaches the else branch below. A failure from an earlier update's list
                    // goes no further, so it neither shows loading nor the retry view.
                    if (urls == mCurrentUrls) {
                        updateImage(urls, index + 1);
                    }
                }
            };
            Glide.with(getContext()).load(urls[index]).priority(Priority.IMMEDIATE).into(target);
        } else {
            // Reached when index runs past the end, meaning every url failed. The error state is
            // skipped only when mCurrentUrls has the same length as urls and differs at some
            // position.
            boolean showError = true;
            if (mCurrentUrls != null && mCurrentUrls.length == urls.length) {
                for (int i = 0; i < urls.length; ++i) {
                    if (!TextUtils.equals(urls[i], mCurrentUrls[i])) {
                        showError = false;
                        break;
                    }
                }
            }
            if (showError) {
                showError();
            }
        }
    }

    private void showLoading() {
        //如果是动态文档 直接返回
        if (isDynamic) {
            return;
        }
        mState = State.LOADING;
        // Both branches hide retry. Only the loading view's visibility depends on who owns
        // loading.
        if (mOutsideLoading) {
            mLoadingView.setVisibility(GONE);
            hideRetry();
        } else {
            mLoadingView.setVisibility(VISIBLE);
            hideRetry();
        }
    }

    private void showError() {
        //如果是动态文档 直接返回
        if (isDynamic) {
            return;
        }
        mState = State.ERROR;
        // Error hides the loading view. Retry is offered only when no outside loading is in
        // charge.
        if (mOutsideLoading) {
            mLoadingView.setVisibility(GONE);
            hideRetry();
        } else {
            mLoadingView.setVisibility(GONE);
            showRetry();
        }
    }

    private void showContent() {
        //如果是动态文档 直接返回
        if (isDynamic) {
            return;
        }
        mState = State.NORMAL;
        mLoadingView.setVisibility(GONE);
        hideRetry();
    }

    public void setOutsideLoading(boolean b) {
        // The flag is stored before the dynamic check, so it takes effect on the next static state
        // change. The current state is then redrawn for it, and NORMAL needs no change.
        mOutsideLoading = b;
        //如果是动态文档 直接返回
        if (isDynamic) {
            return;
        }
        if (mState == State.LOADING && !mOutsideLoading) {
            mLoadingView.setVisibility(VISIBLE);
        } else if (mState == State.LOADING && mOutsideLoading) {
            mLoadingView.setVisibility(GONE);
        } else if (mState == State.ERROR && !mOutsideLoading) {
            showRetry();
        } else if (mState == State.ERROR && mOutsideLoading) {
            hideRetry();
        }
    }

    /**
     * 设置资源加载监听
     *
     * @param listener
     */
    public void setOnCourseWareLoadListener(OnCourseWareLoadListener listener) {
        mOnCourseWareLoadListener = listener;
    }

    private void showRetry() {
        // Retry visibility is handed to the listener. With none set, these calls do nothing.
        if (mOnCourseWareLoadListener != null) {
            mOnCourseWareLoadListener.showRetryView();
        }
    }

    private void hideRetry() {
        if (mOnCourseWareLoadListener != null) {
            mOnCourseWareLoadListener.hideRetryView();
        }
    }
}
