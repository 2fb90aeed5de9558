// Stand-in for Tencent Bugly CrashReport (com.tencent.bugly:crashreport, reports to Tencent's
// servers): keeps the init settings and the caught exceptions it is given; sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CrashReport {
    private static String appId;
    private static UserStrategy strategy;
    private static final List<Throwable> caught = new ArrayList<>();

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
    }

    public static void postCatchedException(Throwable throwable) {
        if (appId != null) {
            caught.add(throwable);
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static class UserStrategy {
        private String appVersion;
        private boolean uploadProcess;

        public UserStrategy(Context context) {
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }

        public void setUploadProcess(boolean upload) {
            uploadProcess = upload;
        }
    }
}
