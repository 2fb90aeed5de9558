package cn.com.cyvonex.libs.rookieconfig;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.taobao.orange.OrangeConfig;

/**
 * 前后台监听: 应用从后台回到前台时主动检查一次配置更新
 */
class AppStatusMonitor implements Application.ActivityLifecycleCallbacks {

    private int startedCount;
    private boolean background;

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the count before this start. The first start after launch finds
        // background false, so only a return after every activity has stopped forces a check.
        if (startedCount++ == 0 && background) {
            background = false;
            OrangeConfig.getInstance().forceCheckUpdate();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            background = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
