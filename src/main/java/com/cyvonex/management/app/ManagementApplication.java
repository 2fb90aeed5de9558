/*
 * Starts the app's libraries once per process when the application is created. It records a start
 * time on attach, sets up the static holder and MMKV, registers an AppStatusMonitor, then runs the
 * init steps in a fixed order. The same monitor tracks activities for the background re-check,
 * takes go-back calls from the hybrid web engine, and gives the engine's URL interceptor the
 * current activity. Hyper, network and data-tracking setup return early outside the main process,
 * which is found by comparing the /proc process name with the package name.
 */
package com.cyvonex.management.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.com.cyvonex.libs.hybooster.HitMonitor;
import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.filemanager.DownloadEntry;
import cn.com.cyvonex.libs.hybooster.filemanager.TrackListener;
import cn.com.cyvonex.libs.rookieconfig.RookieConfig;
import cn.com.cyvonex.libs.rookieconfig.RookieConfigHolder;
import cn.com.cyvonex.log.LogStore;
import cn.com.cyvonex.nymph.Nymph;
import cn.com.cyvonex.nymph.Reporter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.stetho.Stetho;
import com.miui.enterprise.sdk.ApplicationManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.fenbevia.risk.sdkv2.SDKEntryv2;
import com.cyvonex.android.router.Router;
import com.cyvonex.app.playback.PlaybackApplicationProxy;
import com.cyvonex.libs.hyper.GoBackCallBack;
import com.cyvonex.libs.hyper.HyperEngine;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.BuildConfig;
import com.cyvonex.management.event.HyBoosterUpdateSuccessMessage;
import com.cyvonex.management.event.ShareErrorInfo;
import com.cyvonex.management.hybrid.CallBackHolder;
import com.cyvonex.management.hybrid.bridge.BottomNavigationBarBridge;
import com.cyvonex.management.hybrid.bridge.DeviceBridge;
import com.cyvonex.management.hybrid.bridge.DialogBridge;
import com.cyvonex.management.hybrid.bridge.LoginBridge;
import com.cyvonex.management.hybrid.bridge.NavigationBarBridge;
import com.cyvonex.management.hybrid.bridge.NetworkBridge;
import com.cyvonex.management.hybrid.bridge.SecurityBridge;
import com.cyvonex.management.hybrid.bridge.ShareBridge;
import com.cyvonex.management.hybrid.bridge.StorageBridge;
import com.cyvonex.management.model.ServiceFactory;
import com.cyvonex.management.ui.login.SelectRoleActivity;
import com.cyvonex.management.util.ManagementConstants;
import com.cyvonex.management.util.Utils;
import com.cyvonex.management.wxapi.Share;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManagementApplication extends MultiDexApplication {
    private static final String TAG = "ManagementApplication";

    /**
     * Created in onCreate and shared with Hyper and the URL interceptor, so getCurrent and
     * killAllActivty need onCreate to have run.
     */
    private AppStatusMonitor mStatusMonitor;
    /**
     * Only stored and read through its setter and getter here.
     */
    private boolean showHotUpdateDialog = false;

    public static long startTime;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set only while still zero, so the value marks the first attach of this process.
        if(startTime==0){
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (BuildConfig.DEBUG) {
            Stetho.initializeWithDefaults(this);
        }
        // 初始化路由注册
        ARouter.init(this);

        ApplicationHolder.init(this);

        // MMKV must be initialized before any defaultMMKV call, and the monitor uses MMKV on every
        // activity start and stop, so this comes before registering it.
        MMKV.initialize(this);
        mStatusMonitor = new AppStatusMonitor();
        registerActivityLifecycleCallbacks(mStatusMonitor);

        // A failure in the risk SDK is printed and startup goes on.
        try {
            SDKEntryv2.INSTANCE().initializer(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initHyper(this, mStatusMonitor);
        initNetwork();
        initRouter();
        initSensorsAnalytics();
        initDataTrack();
        initBugly();
        initCloudChannel(this);
        openKeepAlive();
        initShare();
        initRookieConfig();
        initPlayback();
    }

    private void initDataTrack() {

        if (!isMainProcess()) {
            return;
        }
    }

    private void initPlayback() {
        PlaybackApplicationProxy playbackApplicationProxy = new PlaybackApplicationProxy();
        playbackApplicationProxy.onCreate(this);
    }

    private void initShare() {
        Share.Companion.init(this, "YOUR_WECHAT_APP_ID");
        // EventBus rejects registering a class with no @Subscribe method; onShareError below is
        // what this registration delivers to.
        EventBus.getDefault().register(this);
    }

    /** A share that could not be built answers the page that asked for it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareError(ShareErrorInfo info) {
        // Answers with code 500 and the error message through the response callback held in
        // CallBackHolder.
        CallBackHolder.INSTANCE.invokeAndClear(new ResponseBody(500, info.message, null));
    }

    private void initNetwork() {
        // Secondary processes skip logging and service setup.
        if (!isMainProcess()) {
            return;
        }

        initNymph();
        ServiceFactory.init();
    }

    private void initNymph() {
        //log上传设备ID
        String guId = "";
        //IP地址
        String outsideIp = "";
        //用户ID
        String userId = "";
        //生源地ID
        String serviceId = "";
        //appVersion
        String appVersion = "";
        //硬件信息
        String hwId = "";

        String fileDir = getExternalCacheDir().toString();

        // This reporter becomes the log store's listener below.
        Reporter uploader = new Reporter.Builder(this)
                .guid(guId)
                .outsideIp(outsideIp)
                .userId(userId)
                .serviceId(serviceId)
                .appVersion(appVersion)
                .hwId(hwId)
                .build();

        //初始化 Nymph 库
        LogStore config = new LogStore.Builder()
                .dir(fileDir)
                .maxSize(3499)
                .sugar("vk_text")
                .useEncrypt(false)
                .release(true)
                .immediatelyUpload(false)
                .listener(uploader)
                .build();

        Nymph.init(config);
    }

    private void openKeepAlive() {
        try {
            // Any exception from this device-management call is printed, so startup continues on
            // devices where it is unavailable.
            ApplicationManager.getInstance().setApplicationSettings(getPackageName(), 1, getApplicationInfo().uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCloudChannel(Context applicationContext) {
        // The push service factory must be initialized before getCloudPushService can hand out the
        // service.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Both callbacks of each push call only write to the log.
        pushService.turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "onSuccess: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, "onFailed: " + errorCode + ";" + errorMessage);
            }
        });
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // 通知渠道的创建
        // 创建带声音的通知渠道
        String channelIdSound = "1";
        String channelNameSound = "channel_sound";
        // Notification channels exist only from API 26; older devices get no channels and these
        // blocks are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "1" uses high importance with lights and vibration enabled.
            NotificationChannel channelSound = new NotificationChannel(channelIdSound, channelNameSound,
                    NotificationManager.IMPORTANCE_HIGH);
            channelSound.enableLights(true);
            channelSound.enableVibration(true);
            NotificationManager notificationManagerSound = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManagerSound != null) {
                // Creating a channel whose id already exists keeps the settings the user has for
                // it, so this runs on every start without resetting them.
                notificationManagerSound.createNotificationChannel(channelSound);
            }
        }

        // 创建不带声音的通知渠道
        String channelIdNoSound = "0";
        String channelNameNoSound = "channel_no_sound";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channelNoSound = new NotificationChannel(channelIdNoSound, channelNameNoSound,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // A null vibration pattern gives this channel no vibration pattern of its own.
            channelNoSound.setVibrationPattern(null);
            NotificationManager notificationManagerNoSound = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManagerNoSound != null) {
                notificationManagerNoSound.createNotificationChannel(channelNoSound);
            }
        }
    }

    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(BuildConfig.VERSION_NAME);
        // Crash reports upload only from the process named after the package, or when the name
        // could not be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(this, ManagementConstants.BUGLY_ID, BuildConfig.DEBUG, strategy);
    }

    private void initSensorsAnalytics() {
        // Sensors debug mode follows the build type: DEBUG_ONLY in debug builds, DEBUG_OFF
        // otherwise.
        final SensorsDataAPI.DebugMode SA_DEBUG_MODE;
        if (BuildConfig.DEBUG) {
            SA_DEBUG_MODE = SensorsDataAPI.DebugMode.DEBUG_ONLY;
        } else {
            SA_DEBUG_MODE = SensorsDataAPI.DebugMode.DEBUG_OFF;
        }
        SensorsDataAPI.sharedInstance(this, "http://sensorsdata.example:8006/sa?project=default", SA_DEBUG_MODE);
        // Properties are registered after sharedInstance has created the analytics instance they
        // attach to.
        Utils.registerSAProps();
    }

    private void initRouter() {
        // Debug mode is set before init so the router starts with it.
        Router.setDebug(BuildConfig.DEBUG);
        Router.init(this, "management");
    }

    private void initHyper(Application application, GoBackCallBack callBack) {
        // 仅在主进程初始化 Hyper
        if (!isMainProcess()) {
            return;
        }
        //H5Booster初始化
        HyBooster.init(this, null, null);
        // Downloaded offline resources are checked against their MD5 before use.
        HyBooster.INSTANCE.setEnableMD5Check(true);
        HyBooster.INSTANCE.setHitMonitor(new HitMonitor() {
            @Override
            public void onHit(String resKey, String localPath) {
                Log.e(TAG, "onHit: " + resKey + "; local-> " + localPath);
            }

            @Override
            public void onMiss(String resKey) {
                Log.e(TAG, "onMiss: " + resKey);
            }
        });
        HyBooster.INSTANCE.setTrackListener(new TrackListener() {
            @Override
            public void onDownloadTrack(DownloadEntry downloadEntry, int code, String errorInfo, long consume, String fileFlag) {
                // Only a download reported with code 0 posts the update-success event; other codes
                // are ignored.
                if(code == 0) {
                    EventBus.getDefault().post(new HyBoosterUpdateSuccessMessage());
                }
            }

            @Override
            public void onResourceCountTrack(String module, int successCount, int failCount) {

            }
        });
        HyBooster.INSTANCE.setDebugMode(BuildConfig.DEBUG || "debug".equals("pre"));
        //Hyper网页相关初始化
        HyperEngine.initialize(application, BuildConfig.DEBUG || "debug".equals("pre"));
        String versionName = com.cyvonex.libs.hyper.webview.Utils.getVersionName(application);
        // The user agent has the form " vkhybrid/1.0 management-app/<versionName> android/<OS
        // release>", built from the app's version name and the device's release string.
        String userAgent = " vkhybrid/1.0 management-app/" + versionName + " android/" + Build.VERSION.RELEASE;
        HyperEngine.setUserAgent(userAgent);
        // Each bridge class is registered as a module so pages can call it through the engine.
        HyperEngine.addModule(LoginBridge.class);
        HyperEngine.addModule(StorageBridge.class);
        HyperEngine.addModule(SecurityBridge.class);
        HyperEngine.addModule(DeviceBridge.class);
        HyperEngine.addModule(NavigationBarBridge.class);
        HyperEngine.addModule(ShareBridge.class);
        HyperEngine.addModule(DialogBridge.class);
        HyperEngine.addModule(BottomNavigationBarBridge.class);
        HyperEngine.addModule(NetworkBridge.class);
        // Only the app's own pages call the bridges: https pages of its hosts and the local files
        // of its offline packages; a debug build, whose page may come from a developer's debug
        // address, lets every page through.
        HyperEngine.setGuard(value -> {
            // A null page is parsed as empty; getHost then gives null, which String.valueOf turns
            // into "null", matching no host.
            Uri page = Uri.parse(value == null ? "" : value);
            String host = String.valueOf(page.getHost());
            // && binds before ||, so a page passes in a debug build, on file scheme, or on https
            // with an allowed host. For example, an http page of an allowed host is refused in a
            // release build.
            return BuildConfig.DEBUG || "file".equals(page.getScheme()) || "https".equals(page.getScheme())
                    && (host.equals("management.example") || host.endsWith(".management.example") || host.equals("lp-mobile.example"));
        });
        HyperEngine.setUrlInterceptor(url -> {
            // Starts the role screen from the current activity, stops the engine's own handling,
            // then finishes the activity that made the request.
            if (url.getUrl().contains(ManagementConstants.SELECT_ROLE_ROUTER)) {
                SelectRoleActivity.start(mStatusMonitor.getCurrent());
                url.setShouldContinueProcess(false);
                if (mStatusMonitor.getCurrent() != null) {
                    mStatusMonitor.getCurrent().finish();
                }
            }
            if(url.getUrl().startsWith(ManagementConstants.OPEN_PLAYBACK)){
                // The whole URL is decoded before parsing so that encoded query parameters can be
                // read; a missing parameter is passed on as null.
                Uri uri = Uri.parse(URLDecoder.decode(url.getUrl()));
                ARouter.getInstance().build("/classroom/1v1/playback")
                        .withString("classroom", uri.getQueryParameter("classroom"))
                        .withString("role", uri.getQueryParameter("role"))
                        .withString("key", uri.getQueryParameter("key"))
                        .withString("className", uri.getQueryParameter("className"))
                        .withString("scheduleTime", uri.getQueryParameter("scheduleTime"))
                        .withString("teacherName", uri.getQueryParameter("teacherName"))
                        .withString("teacherAvatar", uri.getQueryParameter("teacherAvatar"))
                        .withString("studentName", uri.getQueryParameter("studentName"))
                        .withString("studentAvatar", uri.getQueryParameter("studentAvatar"))
                        .withString("studentId", uri.getQueryParameter("studentId"))
                        .withString("classId", uri.getQueryParameter("classId"))
                        .navigation();
                // Marks the link as handled so the engine does not also load it.
                url.setShouldContinueProcess(false);
            }
            // URLs matching neither rule come back unchanged and the engine carries on.
            return url;
        });
        // Go-back requests from pages reach the monitor's onCallGoBack, which finishes activities
        // from the newest.
        HyperEngine.setGoBackCallBack(callBack);
    }

    private void initRookieConfig() {
        RookieConfig rookieConfig = new RookieConfig.Builder(this)
                .appKey(Utils.getEmasAppId())
                .securityKey(Utils.getEmasSecurityKey())
                .env(!BuildConfig.DEBUG)
                .enablePrintLog(BuildConfig.DEBUG)
                .appVersion(com.cyvonex.libs.hyper.webview.Utils.getVersionName(this))
                .env(0)
                .enableChannelService(false)
                .builder();
        // Stored in the holder so later code reads this one config instance.
        RookieConfigHolder.setInstance(rookieConfig);
    }

    /**
     * 获取当前进程名称<br/>
     *
     * @param pid 当前进程ID
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the process name followed by NUL bytes; trim strips them,
            // since it removes every leading and trailing character up to a space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Any failure to read gives null, which callers treat differently: isMainProcess returns
        // false, while initBugly still lets the process upload.
        return null;
    }

    public Activity getCurrent() {
        return mStatusMonitor.getCurrent();
    }

    public void setShowHotUpdateDialog(boolean showHotUpdateDialog) {
        this.showHotUpdateDialog = showHotUpdateDialog;
    }

    public boolean getShowHotUpdateDialog() {
        return showHotUpdateDialog;
    }

    public void killAllActivty() {
        // Finishes every tracked activity; the list empties as each destroy callback arrives.
        mStatusMonitor.killAll();
    }

    public boolean isMainProcess(){
        String packageName = getApplicationContext().getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        // Secondary processes are named "<package>:<suffix>" and a failed read gives null; in both
        // cases the comparison is false.
        return packageName.equals(processName);
    }
}
