/*
 * Process-wide singleton that maps web URLs to files of downloaded offline packages. init builds
 * it once. The constructor sets up an OkHttp client with a disk cache. In the main process, it
 * also loads router tables from DaoCenter asynchronously into firstTables, notifies any registered
 * GetAllModuleCallback, and then prunes stale version folders on a worker thread. convertToLocal
 * first tries a custom Convert, then tables added at runtime (secondTables), then the database
 * tables. clearModule and cleanHyBooster delete module folders and database records. init must run
 * before any static or instance use, because convertToLocal dereferences INSTANCE directly.
 */
package cn.com.cyvonex.libs.hybooster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import cn.com.cyvonex.libs.hybooster.filemanager.DefaultDownloadAndReleaseMonitor;
import cn.com.cyvonex.libs.hybooster.filemanager.DefaultReleaseInnerMonitor;
import cn.com.cyvonex.libs.hybooster.filemanager.DownloadAndReleaseMonitor;
import cn.com.cyvonex.libs.hybooster.filemanager.DownloadEntry;
import cn.com.cyvonex.libs.hybooster.filemanager.ReleaseInnerMonitor;
import cn.com.cyvonex.libs.hybooster.filemanager.TrackListener;
import cn.com.cyvonex.libs.hybooster.mapping.DaoCenter;
import cn.com.cyvonex.libs.hybooster.mapping.IUrlMapping;
import cn.com.cyvonex.libs.hybooster.mapping.QueryCallback;
import cn.com.cyvonex.libs.hybooster.mapping.RouterTable;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class HyBooster {

    /**
     * Set only by init; it keeps the application context, not the caller's, so no Activity is held
     * by this static field.
     */
    @SuppressLint("StaticFieldLeak")
    public static HyBooster INSTANCE;

    private Context mContext;
    private Convert mConvert;
    private SpeedMonitor mMonitor;
    private HitMonitor mHitMonitor;
    private OkHttpClient mOkHttpClient;
    /**
     * firstTables is loaded from the database; secondTables holds tables added at runtime. Both
     * are copy-on-write, so WebView threads can look up while the tables change.
     */
    private volatile List<RouterTable> firstTables = new CopyOnWriteArrayList<>();
    private volatile List<RouterTable> secondTables = new CopyOnWriteArrayList<>();
    private LinkedList<WebView> mCacheWebView = new LinkedList<>();
    private ReleaseInnerMonitor mReleaseInnerMonitor = new DefaultReleaseInnerMonitor();
    private DownloadAndReleaseMonitor mDownloadAndReleaseMonitor = new DefaultDownloadAndReleaseMonitor();
    /**
     * No-op default, so getTrackListener returns a usable object until setTrackListener replaces
     * it.
     */
    private TrackListener mTrackListener = new TrackListener() {
        @Override
        public void onResourceCountTrack(String module, int successCount, int failCount) {
            //do nothing
        }

        @Override
        public void onDownloadTrack(DownloadEntry entry, int code, String errorInfo, long consume, String fileFlag) {
            //do nothing
        }
    };
    private boolean mEnableMD5Check = false;
    private boolean mDebugMode = false;
    private IUrlMapping mMapping;
    /**
     * Set after firstTables has been filled from the database; registerCallback reads it to decide
     * whether to deliver the tables at once.
     */
    private volatile boolean mDBInintSuccess = false;
    private GetAllModuleCallback mGetAllModuleCallback;

    private HyBooster(Context context, Convert convert, SpeedMonitor monitor) {
        mContext = context.getApplicationContext();
        mConvert = convert;
        mMonitor = monitor;
        // The cache directory is created first so the OkHttp Cache has a place to write.
        File cache = new File(context.getFilesDir(), "hybooster_cache");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        // 10 * 1024 * 1024 bytes gives a 10 MiB HTTP response cache.
        mOkHttpClient = new OkHttpClient.Builder().cache(new Cache(cache, 10 * 1024 * 1024)).build();
        // Only the main process opens the database and prunes files; other processes keep
        // firstTables empty, so their lookups depend on Convert or addRouterTable.
        if (Utils.isMainProcess(context)) {
            DaoCenter.init(context);
            DaoCenter.getInstance().getRouterTables(new QueryCallback() {
                @Override
                public void onResult(List<RouterTable> tables) {
                    // Replaces the list contents with the freshly queried tables rather than
                    // appending to an earlier load.
                    firstTables.clear();
                    firstTables.addAll(tables);
                    mDBInintSuccess = true;
                    // If a callback was registered before loading finished, it is notified here;
                    // registerCallback covers the opposite order.
                    if (mGetAllModuleCallback != null){
                        mGetAllModuleCallback.onGetAllModules(firstTables);
                    }
                    // Runs on a new thread because clearOldVersion throws when called on the main
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            clearOldVersion();
                        }
                    }).start();
                }
            });
        }
        preloadWebView(context.getApplicationContext());
    }

    /**
     * Later calls are ignored, including any different convert or monitor they pass.
     */
    public static void init(Context context, Convert convert, SpeedMonitor monitor) {
        if (INSTANCE == null) {
            INSTANCE = new HyBooster(context, convert, monitor);
        }
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public boolean getDebugModel() {
        return mDebugMode;
    }

    public void setEnableMD5Check(boolean checkMD5) {
        mEnableMD5Check = checkMD5;
    }

    public boolean getEnableMD5Check() {
        return mEnableMD5Check;
    }

    /**
     * Under files/hybooster/<tableName>/hybooster_offline, deletes every entry whose name differs,
     * ignoring case, from the table's version. For example, with version "3" and folders "2" and
     * "3", only "2" is removed. It does nothing if the root is missing, is a file, or no tables
     * are loaded.
     */
    private void clearOldVersion() {
        // Guards against running the blocking file work on the UI thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            throw new IllegalStateException("clear old version must in sub thread");
        }
        File file = new File(mContext.getFilesDir(), Constants.HY_BOOSTER_DIR);
        if (!file.exists() || file.isFile() || firstTables.isEmpty()) {
            return;
        }
        for (RouterTable table : firstTables) {
            if (table == null) {
                continue;
            }
            String path = table.tableName + "/" + Constants.HY_BOOSTER_OFFLINE_DIR;
            File offlineDir = new File(file, path);
            if (!offlineDir.exists() || !offlineDir.isDirectory()) {
                continue;
            }
            File[] files = offlineDir.listFiles();
            for (File versionDir : files) {
                if (versionDir.getName().equalsIgnoreCase(table.version)) {
                    continue;
                }
                deleteFiles(versionDir.getAbsolutePath());
            }
        }
    }


    private Convert getConvert() {
        return mConvert;
    }

    public SpeedMonitor getSpeedMonitor() {
        return mMonitor;
    }

    public void setHitMonitor(HitMonitor hitMonitor) {
        mHitMonitor = hitMonitor;
    }

    public HitMonitor getHitMonitor() {
        return mHitMonitor;
    }

    public void setReleaseInnerMonitor(ReleaseInnerMonitor releaseInnerMonitor) {
        mReleaseInnerMonitor = releaseInnerMonitor;
    }

    public ReleaseInnerMonitor getReleaseInnerMonitor() {
        return mReleaseInnerMonitor;
    }

    public void setDownloadAndReleaseMonitor(DownloadAndReleaseMonitor downloadAndReleaseMonitor) {
        mDownloadAndReleaseMonitor = downloadAndReleaseMonitor;
    }

    public DownloadAndReleaseMonitor getDownloadAndReleaseMonitor() {
        return mDownloadAndReleaseMonitor;
    }

    public void setTrackListener(TrackListener listener) {
        mTrackListener = listener;
    }

    public TrackListener getTrackListener() {
        return mTrackListener;
    }

    public void setCustomUrlMapping(IUrlMapping mapping) {
        mMapping = mapping;
    }

    public IUrlMapping getCustomUrlMapping() {
        return mMapping;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static String convertToLocal(String url) {
        if (INSTANCE.getConvert() != null) {
            String localUrl = INSTANCE.getConvert().convert(url);
            if (!TextUtils.isEmpty(localUrl)) {
                return localUrl;
            }
        }
        // Runtime tables are searched before database tables, so a table added by addRouterTable
        // overrides a stored one with overlapping routes.
        for (RouterTable routerTable : INSTANCE.secondTables) {
            String local = routerTable.matcher(url);
            if (!TextUtils.isEmpty(local)) {
                return Constants.FILE_SCHEME + local;
            }
        }

        for (RouterTable routerTable : INSTANCE.firstTables) {
            String local = routerTable.matcher(url);
            if (!TextUtils.isEmpty(local)) {
                return Constants.FILE_SCHEME + local;
            }
        }

        return "";
    }


    public void addRouterTable(RouterTable routerTable) {
        // Inserting at index 0 makes the most recently added table match first.
        secondTables.add(0, routerTable);
    }

    private void preloadWebView(final Context application) {
        // MessageQueue access via Looper.getQueue requires API 23 (M); below that no warm-up
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                application.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        startChromiumEngine();
                        // Returning false removes the idle handler, so the engine start runs only
                        // once, at the first idle moment.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reflectively calls WebViewFactory.getProvider().startYourEngines(true) and logs the elapsed
     * time; any Throwable is caught and logged, so failure never reaches the caller.
     */
    private static void startChromiumEngine() {
        try {
            long start = SystemClock.uptimeMillis();
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Object provider = Reflection.invokeStaticMethod(factoryClass, "getProvider");
            Reflection.invokeMethod(provider, "startYourEngines",
                    new Class[]{boolean.class},
                    new Object[]{true});
            long time = SystemClock.uptimeMillis() - start;
            Log.e(Constants.TAG, "Start chromium engine complete: " + time + " ms");
        } catch (Throwable e) {
            Log.e(Constants.TAG, "Start chromium engine error", e);
        }
    }

    public void cleanHyBooster() {
        // Only the main process owns the files and database, so other processes return without
        // doing anything.
        if (mContext == null || !Utils.isMainProcess(mContext)) {
            return;
        }
        File file = new File(mContext.getFilesDir(), Constants.HY_BOOSTER_DIR);
        if (file.exists()) {
            deleteFiles(file.getAbsolutePath());
        }
        DaoCenter.getInstance().clean();
    }


    /**
     * Removes the path recursively with an external rm -rf. Runtime.exec does not wait for the
     * process, so deletion may still be running when this returns.
     */
    private void deleteFiles(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // path passed as a single argument so spaces in it cannot split it
            String[] cmd = {"rm", "-rf", filePath};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(cmd);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取模块版本号
     */
    public String getVersion(String moduleName) {
        // Unlike convertToLocal, this checks database tables before runtime tables; names match
        // ignoring case.
        for (RouterTable table : firstTables) {
            if (table.tableName.equalsIgnoreCase(moduleName)) {
                return table.version;
            }
        }
        for (RouterTable table : secondTables) {
            if (table.tableName.equalsIgnoreCase(moduleName)) {
                return table.version;
            }
        }
        return Constants.DEFAULT_VERSION;
    }

    public void registerCallback(GetAllModuleCallback callback){
        mGetAllModuleCallback = callback;
        // If the database load already finished, the tables are delivered immediately; otherwise
        // the constructor's query callback delivers them. Only one callback is kept, so a new one
        // replaces the old.
        if (mDBInintSuccess){
           mGetAllModuleCallback.onGetAllModules(firstTables);
        }
    }

    public void clearModule(String moduleName) {
        if (mContext == null || !Utils.isMainProcess(mContext)) {
            return;
        }
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }

        // Removes at most the first matching table from each list.
        RouterTable clean = null;
        for (RouterTable table : firstTables) {
            if (table.tableName.equalsIgnoreCase(moduleName)) {
                clean = table;
                break;
            }
        }
        // If nothing matched, clean is null and remove(null) leaves the list unchanged.
        firstTables.remove(clean);

        // If secondTables has no match, clean still holds the firstTables entry, and removing it
        // from secondTables changes nothing.
        for (RouterTable table : secondTables) {
            if (table.tableName.equalsIgnoreCase(moduleName)) {
                clean = table;
                break;
            }
        }
        secondTables.remove(clean);

        File file = new File(mContext.getFilesDir(), Constants.HY_BOOSTER_DIR);
        // The return here also skips the database deletion, so the module's record is deleted only
        // when the root directory exists.
        if (!file.exists() || file.isFile()) {
            return;
        }

        File moduleDir = new File(file, moduleName);
        deleteFiles(moduleDir.getPath());
        DaoCenter.getInstance().deleteModule(moduleName);
    }

    public interface Convert {

        /**
         * Returning null or an empty string makes convertToLocal fall back to the router tables.
         */
        String convert(String url);
    }

    public interface GetAllModuleCallback{
         /**
          * Receives firstTables itself rather than a copy, so later table changes are visible
          * through it.
          */
         void onGetAllModules(List<RouterTable> tables);
    }
}
