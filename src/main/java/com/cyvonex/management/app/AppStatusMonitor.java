/*
 * Tracks the app's activities to drive a security re-check and back navigation for hybrid pages. A
 * count of started activities tells foreground from background. When it falls to zero, the time is
 * saved in MMKV. When an activity next starts from zero, a BaseActivity is asked to start security
 * auth if the gap exceeds the configured duration. A list in creation order keeps the live
 * activities, so its last entry is the newest, and go-back calls finish activities from that end.
 */
package com.cyvonex.management.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.mmkv.MMKV;
import com.cyvonex.libs.hyper.GoBackCallBack;
import com.cyvonex.management.base.BaseActivity;
import com.cyvonex.management.util.ManagementConstants;

import java.util.LinkedList;

public class AppStatusMonitor implements Application.ActivityLifecycleCallbacks,GoBackCallBack {

    private int mCount = 0;

    private boolean mNeedCheck = false;

    private LinkedList<Activity> activities = new LinkedList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.offerLast(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mCount++;
        // mNeedCheck turns true only after the app first goes to the background, so a cold start
        // never triggers the check.
        if (mCount == 1 && mNeedCheck) {
            // The default is the current time, so a missing saved value gives a gap near zero and
            // no check.
            long lastTime = MMKV.defaultMMKV().getLong(ManagementConstants.LAST_INTO_BG_TIME, System.currentTimeMillis());
            // 后台超过10分钟切回前台时重新进行安全验证
            if (System.currentTimeMillis() - lastTime > ManagementConstants.BG_FG_DURATION) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).startSecurityAuth();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        //前台可见
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //不可见状态
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCount--;
        if (mCount == 0) {
            MMKV.defaultMMKV().putLong(ManagementConstants.LAST_INTO_BG_TIME, System.currentTimeMillis());
            mNeedCheck = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public synchronized void onCallGoBack(int deltaStep) {
        if(activities.size()>0){
            Activity remove=null;
            // Finishes up to |deltaStep| of the newest activities; for example, -2 with three
            // tracked activities closes the two newest and keeps the oldest.
            for(int i=Math.abs(deltaStep);i>0 && !activities.isEmpty();i--){
                remove = activities.removeLast();
                remove.finish();
            }
        }
    }

    Activity getCurrent() {
        return activities.peekLast();
    }

    void killAll() {
        // Entries are not removed here; each leaves the list when its onActivityDestroyed arrives.
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
