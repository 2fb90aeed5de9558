/*
 * Fetches a module package, rebuilds it from a patch when needed, verifies it, unzips it into a
 * per-version folder and registers its router table. onHandleIntent checks the entry, keeps its
 * names inside the hybooster folder and requires a newer version. handleTask then runs download,
 * patch, MD5 check, unzip and router lookup, and reports each outcome through the HyBooster
 * monitor and trackResult. A successful package becomes base.back, which later patch downloads
 * build on.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.com.cyvonex.libs.hybooster.Constants;
import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.PatchUtil;
import cn.com.cyvonex.libs.hybooster.Utils;
import cn.com.cyvonex.libs.hybooster.mapping.UrlMapping;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloadService extends BaseFileManagerService {
    /**
     * An IOException allows up to three retries, so a task makes at most four attempts.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Target version this service instance is handling; an intent for the same version is skipped
     * until reset changes the value.
     */
    private volatile String mTargetVersion = "";
    private final Object mLock = new Object();
    private OkHttpClient mClient;
    private static final String EXTRA_DOWNLOAD_ENTRY = "download_entry";
    /**
     * Retry counters keyed by module name; a counter is set back to 0 each time a new target
     * version is accepted.
     */
    private static final HashMap<String, AtomicInteger> retryMap = new HashMap<>();
    /**
     * Set when each intent starts so that trackResult can report the elapsed time.
     */
    private long mStartTime;

    public static void start(Context context, DownloadEntry entry) {
        if (Utils.isMainProcess(context)) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra(EXTRA_DOWNLOAD_ENTRY, entry);
            // From Android O the service is started as a foreground service, which is why
            // onHandleIntent calls startForeground.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                context.startForegroundService(intent);
            }else{
                context.startService(intent);
            }
        }
    }

    public DownloadService(String name) {
        super("hybooster download service：" + name);
        mClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build();
    }

    /**
     * The platform creates services through a no-argument constructor.
     */
    public DownloadService() {
        this("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Pairs with startForegroundService in start: the channel is created only if it is
        // missing, and notification id 1000 is reused for every intent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = nm.getNotificationChannel("hybooster");
            if (channel == null) {
                channel = new NotificationChannel("hybooster", "hybooster", NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(channel);
            }
            Notification notification = new Notification.Builder(this).setChannelId("hybooster").build();
            startForeground(1000, notification);
        }

        synchronized (mLock) {
            mStartTime = System.currentTimeMillis();
            DownloadEntry downloadEntry = null;
            // A missing extra is reported with a null entry, which trackResult accepts.
            if ((downloadEntry = intent.getParcelableExtra(EXTRA_DOWNLOAD_ENTRY)) == null || !downloadEntry.isValid()) {
                trackResult(downloadEntry, Constants.ERROR_CODE_PARAMS_ERROR);
                return;
            }

            File hyBoosterDir = new File(getFilesDir(), "hybooster");
            File moduleDir = new File(hyBoosterDir, downloadEntry.moduleName);
            // Rejects names that resolve outside their folder: moduleName "../x" resolves beside
            // hybooster, and "." resolves to hybooster itself, which fails because the prefix
            // needs a separator after the base.
            if (!isInside(hyBoosterDir, moduleDir)
                    || !isInside(moduleDir, new File(moduleDir, downloadEntry.fileName))
                    || !isInside(moduleDir, new File(moduleDir, downloadEntry.targetVersion))) {
                trackResult(downloadEntry, Constants.ERROR_CODE_PARAMS_ERROR);
                return;
            }

            String version = HyBooster.INSTANCE.getVersion(downloadEntry.moduleName);

            // Continues only when a current version exists and versionCompareLessthan(current,
            // target) returns true; every other case is reported as version-low.
            if(TextUtils.isEmpty(version) || !Utils.versionCompareLessthan(version, downloadEntry.targetVersion)){
                trackResult(downloadEntry, Constants.ERROR_CODE_VERSION_LOW_ERROR);
                return;
            }

            // mModuleName must be set before handleTask, because the download, backup and unzip
            // paths are built from it.
            if (!mTargetVersion.equals(downloadEntry.targetVersion)) {
                mTargetVersion = downloadEntry.targetVersion;
                mModuleName = downloadEntry.moduleName;
                retryMap.put(downloadEntry.moduleName, new AtomicInteger(0));
                handleTask(downloadEntry);
            }
        }
    }


    /**
     * @param entry TASK ENTRY
     */
    private void handleTask(DownloadEntry entry) {
        // The file is recreated empty, so the first range request starts at byte 0.
        File targetDownloadFile = ensureTargetDownloadFileSafe(entry);
        boolean downloadResult = execDownloadTask(entry, targetDownloadFile);
        if (downloadResult) {

            // For a patch, PatchUtil.patch receives base.back, the output all.hybooster and the
            // downloaded patch; the patch file is then deleted, and all.hybooster becomes the
            // package.
            if (entry.isPatch) {
                // apply patch
                File baseBackFile = getBaseBackFile();
                // The output sits beside the patch, and an older output is deleted so the patch
                // writes into a fresh, empty file.
                File unifiedFile = new File(targetDownloadFile.getParentFile(), "all.hybooster");
                if (unifiedFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    unifiedFile.delete();
                }
                try {
                    boolean result = unifiedFile.createNewFile();
                    Log.d("hybooster", "handleTask: " + unifiedFile.getAbsolutePath() + " createNewFile result " + result);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // If no base.back exists, getBaseBackFile returned null, this call throws, and
                    // the catch below reports a patch error.
                    PatchUtil.patch(baseBackFile.getAbsolutePath(), unifiedFile.getAbsolutePath(), targetDownloadFile.getPath());

                    // 合成结果为空，视为 BS 包合成失败
                    if (unifiedFile.length() <= 0) {
                        HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onBsPathError(entry.fileUrl);
                        trackResult(entry, Constants.ERROR_CODE_PATCH_ERROR);
                        return;
                    }

                    boolean deleteResult = targetDownloadFile.delete();
                    Log.d("hybooster", "handleTask: " + targetDownloadFile.getAbsolutePath() + " delete result " + deleteResult);
                    targetDownloadFile = unifiedFile;
                } catch (Exception e) {
                    e.printStackTrace();
                    HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onBsPathError(entry.fileUrl);
                    trackResult(entry, Constants.ERROR_CODE_PATCH_ERROR);
                    return;
                }
            }

            // md5校验，下载或合成后的文件
            String md5 = Utils.getFileMD5(targetDownloadFile);
            // The MD5 check runs only when it is enabled in HyBooster; the comparison ignores
            // case, so an upper-case digest matches a lower-case one.
            if (HyBooster.INSTANCE.getEnableMD5Check() && !entry.md5.equalsIgnoreCase(md5)) {
                Log.d("hybooster", "handleTask: md5 checkError,file md5 is " + md5 + "; params md5 is " + entry.md5);
                HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onMD5CheckError(entry.fileUrl, md5);
                cleanFile(targetDownloadFile);
                trackResult(entry, Constants.ERROR_CODE_MD5CHECK_ERROR);
                return;
            }

            // 解压zip
            File unzipDirRoot = getUnZipDirRoot(entry.targetVersion);

            // On failure the partly filled version folder is removed along with the package.
            boolean success = UnZip.unzip(targetDownloadFile, unzipDirRoot);
            if (!success) {
                HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onUnZipFileError(entry.fileUrl);
                cleanFile(targetDownloadFile);
                deleteFiles(unzipDirRoot.getAbsolutePath());
                trackResult(entry, Constants.ERROR_CODE_UNZIP_ERROR);
                return;
            }

            // A package counts as installed only if its root holds vkcustomrouter.json; without
            // that file, both the unzipped folder and the package are deleted.
            File routerFile = new File(unzipDirRoot, "vkcustomrouter.json");
            if (routerFile.exists()) {
                // parse router config table
                UrlMapping.parseRouterTable(entry.moduleName, entry.targetVersion, routerFile.getAbsolutePath());
                // backup Update
                boolean backupResult = backupZip(targetDownloadFile);
                // The package has been moved to base.back for the next patch; the move result is
                // only logged, so success is tracked either way.
                Log.d("hybooster", "backUp : " + targetDownloadFile.getAbsolutePath() + " result" + backupResult);
                trackResult(entry, Constants.ERROR_CODE_SUCCESS);

            } else {
                HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onRouterConfigFileNoExist(entry.fileUrl);
                cleanFile(targetDownloadFile);
                deleteFiles(unzipDirRoot.getAbsolutePath());
                trackResult(entry, Constants.ERROR_CODE_CONFIG_MISS_ERROR);
            }
            // Only the router branches reach this reset; download, patch, MD5 and unzip failures
            // leave mTargetVersion set, so a later intent for the same version is skipped in this
            // instance.
            reset();
        } else {
            cleanFile(targetDownloadFile);
            HyBooster.INSTANCE.getDownloadAndReleaseMonitor().onDownloadError(entry.fileUrl);
            trackResult(entry, Constants.ERROR_CODE_DOWNLOAD_ERROR);
        }
    }

    private void trackResult(DownloadEntry entry, int code) {
        // Elapsed time is measured from mStartTime; a null entry is reported with the non-patch
        // zip flag.
        HyBooster.INSTANCE.getTrackListener().onDownloadTrack(entry, code, Utils.getErrorMsg(code),
                System.currentTimeMillis() - mStartTime, Utils.getZipFlag(entry != null && entry.isPatch));
    }

    /**
     * RELEASE DOWNLOAD TASK LOCK
     */
    private void reset() {
        // Changes the value away from the last target, so an intent for that version is accepted
        // again.
        mTargetVersion = "empty";
    }

    /**
     * @param entry DOWNLOAD TASK ENTRY
     * @return file to ZIP
     */
    private File ensureTargetDownloadFileSafe(DownloadEntry entry) {
        // The path is hybooster/<mModuleName>/hyboster_download/<fileName>, so mModuleName must
        // already hold the entry's module.
        File downloadFileRoot = new File(getFilesDir(), "hybooster/" + mModuleName + "/hyboster_download");
        ensureFileDirSafe(downloadFileRoot);

        File downloadFile = new File(downloadFileRoot, entry.fileName);
        if(downloadFile.exists()){
            cleanFile(downloadFile);
        }
        // A failed createNewFile is only logged; opening a RandomAccessFile in "rw" mode creates
        // the file if it is missing.
        try {
            boolean result = downloadFile.createNewFile();
            Log.d("hybooster", "ensureTargetDownloadFileSafe: " + downloadFile.getAbsolutePath() + " createNewFile result " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return downloadFile;
    }

    /**
     * First requests bytes from the file's current length. A 206 response is appended, while any
     * other status cancels that call and fetches the whole file, writing it from offset 0; only a
     * full fetch that does not return 200 gives false. On an IOException it retries by recursion,
     * and try-with-resources has closed the file before the catch runs.
     */
    private boolean execDownloadTask(DownloadEntry entry, File downloadFile) {
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(downloadFile, "rw")) {
            long startLength = randomAccessFile.length();
            // On the first attempt startLength is 0; on a retry it counts the bytes already
            // written, e.g. 4096 after two full buffers, so the request resumes from there.
            Request request = new Request.Builder().addHeader("RANGE", "bytes=" + startLength).url(entry.fileUrl).build();
            Call call = mClient.newCall(request);
            Response response = call.execute();
            if (response.code() == 206) {
                // 断点续传，追加到文件末尾
                if (response.body() != null) {
                    InputStream inputStream = response.body().byteStream();
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        // Seeking to the end before each write keeps every chunk appended.
                        randomAccessFile.seek(randomAccessFile.length());
                        randomAccessFile.write(buffer, 0, len);
                    }
                    inputStream.close();
                }
            } else {
                // 全量下载，从文件开头写入
                call.cancel();
                Request all = new Request.Builder().url(entry.fileUrl).build();
                call = mClient.newCall(all);
                response = call.execute();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        InputStream inputStream = response.body().byteStream();
                        byte[] buffer = new byte[2048];
                        int len;
                        long offset = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            randomAccessFile.seek(offset);
                            randomAccessFile.write(buffer, 0, len);
                            offset += len;
                        }
                        inputStream.close();
                    }
                } else {
                    return false;
                }
            }

            // Also returns true when the full download has no body, leaving an empty file for the
            // MD5 check.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Counts 0, 1 and 2 pass, giving three retries; at 3 the method falls through to
            // false, and a missing counter means no retry.
            AtomicInteger retryCount = retryMap.get(entry.moduleName);
            if (retryCount != null && retryCount.get() < MAX_RETRY_COUNT) {
                retryCount.incrementAndGet();
                return execDownloadTask(entry, downloadFile);
            }
        }
        return false;
    }

    private static boolean isInside(File base, File file) {
        try {
            // The trailing separator stops a sibling such as "hybooster2" from matching the prefix
            // "hybooster".
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void cleanFile(File file) {
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }
}
