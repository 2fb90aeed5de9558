/*
 * Shows one toast at a time through a lazily created singleton, and can keep a toast on screen
 * longer than the platform's short length. A show runnable re-shows the current toast every
 * second, and a cancel runnable hides it and stops that loop. Both run on a Handler bound to the
 * main looper, and each showToast call first clears any earlier toast and pending cancel.
 */
package com.cyvonex.vkhybridge.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Description:
 */

public class ToastUtil {

    /**
     * Built once by getInstance with double-checked locking; later calls ignore their context
     * argument.
     */
    private static ToastUtil mInstance = null;
    private Toast mToast;
    private Context mContext;
    private Handler mMainHandler;

    private Runnable mCancelToastRunnable;
    private Runnable mShowToastRunnable;

    private ToastUtil(Context context) {
        // The application context is kept so the singleton does not hold an Activity.
        this.mContext = context.getApplicationContext();
        this.mMainHandler = new Handler(context.getMainLooper());
        mCancelToastRunnable = new Runnable() {
            @Override
            public void run() {
                if(mToast != null) {
                    mToast.cancel();
                }
                // Removing the pending show stops the one-second re-show loop, so a cancelled
                // toast does not come back.
                mMainHandler.removeCallbacks(mShowToastRunnable);
            }
        };

        mShowToastRunnable = new Runnable() {
            @Override
            public void run() {
                if(mToast != null) {
                    mToast.show();
                    // Re-posts itself, so the toast is shown again every 1000 ms until the cancel
                    // runnable removes it.
                    mMainHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    public static ToastUtil getInstance(Context context) {

        if(mInstance == null) {
            synchronized (ToastUtil.class) {
                if(mInstance == null) {
                    mInstance = new ToastUtil(context);
                }
            }
        }

        return mInstance;
    }

    /**
     *  显示toast,(会先clear掉现有的toast),Toast.LENGTH_SHORT只有2秒的时间
     * @param text
     * @param duration : ms
     */
    public void showToast(String text, long duration) {

        // Cancels the old toast and its loop, then drops any scheduled cancel, so an earlier
        // duration cannot cut this toast short.
        mCancelToastRunnable.run();
        mMainHandler.removeCallbacks(mCancelToastRunnable);

        mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        // With duration 3500, the toast is shown at 0, 1000, 2000 and 3000 ms and cancelled at
        // 3500 ms; a duration of 0 or less gives one ordinary short toast.
        if(duration>0) {
            mShowToastRunnable.run();
            mMainHandler.postDelayed(mCancelToastRunnable, duration);
        } else {
            mToast.show();
        }

    }

}
