package com.cyvonex.app.playback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a PPT page scaled to the view width and shifted up by a scroll offset, so tall pages can
 * be scrolled.
 */
public class PPTImageView extends View  {
    private Drawable mDrawable;
    // Virtual width for measuring
    private int mDrawableWidth;
    // Virtual height for measuring
    private int mDrawableHeight;
    private float mScrollHeight = 0;

    public PPTImageView(Context context) {
        super(context);
    }

    public PPTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPTImageView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setScrollHeight(float scrollHeight) {
        mScrollHeight = scrollHeight;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Drawable drawable = mDrawable;
        configureBounds();
        // Bounds are configured before the null check; configureBounds returns early itself when
        // there is no drawable.
        if (drawable == null) {
            return;
        }
        int saveCount = canvas.getSaveCount();
        canvas.save();
        // The scroll is drawn as a negative translation, so the page moves up as scroll height
        // grows.
        canvas.translate(0, -getTranslateY());
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private float getTranslateY() {
        // 滚动高度按 640 宽度换算到当前视图宽度
        return mScrollHeight * getWidth() / 640;
    }

    // We call the following methods when setting new drawable,
    // so we compare the width and height here.
    @Override
    public void invalidateDrawable(@NonNull Drawable drawable) {
        if (drawable == mDrawable) {
            /* we invalidate the whole view in this case because it's very
             * hard to know where the drawable actually is. This is made
             * complicated because of the offsets and transformations that
             * can be applied. In theory we could get the drawable's bounds
             * and run them through the transformation and offsets, but this
             * is probably not worth the effort.
             */
            if (drawable != null) {
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                // Intrinsic size is cached and bounds are recomputed only when it changes, for
                // example when an image finishes loading.
                if (w != mDrawableWidth || h != mDrawableHeight) {
                    mDrawableWidth = w;
                    mDrawableHeight = h;
                    configureBounds();
                }
            }
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    private void updateDrawable(Drawable d) {
        if (mDrawable != null) {
            // The callback is removed from the old drawable so its invalidations no longer reach
            // this view.
            mDrawable.setCallback(null);
            unscheduleDrawable(mDrawable);
        }
        mDrawable = d;
        if (d != null) {
            d.setCallback(this);
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
            mDrawableHeight = mDrawable.getIntrinsicHeight();
            mDrawableWidth = mDrawable.getIntrinsicWidth();
            configureBounds();
        } else {
            // A size of -1 marks that there is no drawable; configureBounds returns early in that
            // case.
            mDrawableWidth = mDrawableHeight = -1;
        }
    }

    private void configureBounds() {
        if (mDrawable == null) {
            return;
        }
        final int dwidth = mDrawableWidth;
        final int dheight = mDrawableHeight;
        final int vwidth = getWidth();
        final int vheight = getHeight();
        // Height keeps the aspect ratio at the view width; for example an 800x600 page in a
        // 400-wide view gets 300. The view height is not used.
        int height = (int) (vwidth / (float) dwidth * dheight);
        mDrawable.setBounds(0, 0, vwidth, height);
    }

    public void setImageDrawable(Drawable drawable) {
        // Passing the same drawable again is ignored, so no redraw happens.
        if (mDrawable == drawable) {
            return;
        }
        updateDrawable(drawable);
        invalidate();

    }
}
