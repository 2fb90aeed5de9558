/*
 * Copies a packaged web bundle for one module and target version out of the app's assets and
 * unpacks it into private storage. start() sends a ReleaseEntry to this service in an Intent, and
 * onHandleIntent() decides whether the release is needed. handleTask() then copies the asset to a
 * backup file, unzips it into the versioned offline directory and hands the router config to
 * UrlMapping. Copy, unzip and missing-router-file failures are reported to HyBooster's release
 * monitor. cleanOnError() runs after a copy failure or a missing router file and removes the
 * backup file and that version's directory.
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

import cn.com.cyvonex.libs.hybooster.HyBooster;
import cn.com.cyvonex.libs.hybooster.Utils;
import cn.com.cyvonex.libs.hybooster.mapping.UrlMapping;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 此服务负责将Assets资源中的打包Web资源做解压处理，落地到files中，使用子线程
 */
public final class ReleaseService extends BaseFileManagerService {
    /**
     * Key under which start() puts the entry in the Intent; onHandleIntent reads it back with the
     * same key.
     */
    private static final String EXTRA_RELEASE_ENTRY = "release_entry";

    public static void start(Context context, ReleaseEntry entry) {
        // Outside the main process this call does nothing. On Android O and later
        // startForegroundService is used, which obliges the service to call startForeground soon
        // after; onHandleIntent does that first.
        if (Utils.isMainProcess(context)) {
            Intent intent = new Intent(context, ReleaseService.class);
            intent.putExtra(EXTRA_RELEASE_ENTRY, entry);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    public ReleaseService() {
        this("release_server");
    }

    public ReleaseService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Puts the service in the foreground with a low-importance notification on the "hybooster"
        // channel, creating the channel only when it is not registered yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String id = "hybooster";
            NotificationChannel channel = notificationManager.getNotificationChannel(id);
            if (channel == null) {
                channel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = new Notification.Builder(this)
                    .setChannelId(id)
                    .build();

            startForeground(1000, notification);
        }

        // Without the extra the entry is null and the intent is ignored.
        ReleaseEntry entry = intent.getParcelableExtra(EXTRA_RELEASE_ENTRY);
        if (entry != null) {
            // The release goes ahead only when the module already has a local version and
            // Utils.versionCompareLessthan reports it below the target; a module with no recorded
            // version is skipped.
            String localVersion = HyBooster.INSTANCE.getVersion(entry.moduleName);

            /* 无本地版本号或本地版本不低于目标版本时不处理 */
            if (TextUtils.isEmpty(localVersion)
                    || !Utils.versionCompareLessthan(localVersion, entry.targetVersion)) {
                return;
            }

            File file = new File(getFilesDir(), "hybooster/" + entry.moduleName + "/hybooster_offline/" + entry.targetVersion);
            // An existing directory for the target version is treated as already released, so a
            // second intent for the same version does no work.
            if (file.exists() && file.isDirectory()) {
                return;
            }

            handleTask(entry);
        }
    }

    private void handleTask(ReleaseEntry entry) {

        // The backup directory holds base.back, the copied archive, and is shared by every release
        // of this module.
        File bapDir = new File(getFilesDir(), "hybooster/" + entry.moduleName + "/hybooster_baskup");
        ensureFileDirSafe(bapDir);

        File offlineDir = new File(getFilesDir(), "hybooster/" + entry.moduleName + "/hybooster_offline/" + entry.targetVersion);
        offlineDir.delete();
        ensureFileDirSafe(offlineDir);

        /* 创建Back备份文件 */
        File backFile = new File(bapDir, "base.back");
        // If creating the file fails, whether it returns false or throws, the check below ends the
        // task without reporting to the monitor.
        if (!backFile.exists()) {
            try {
                boolean createResult = backFile.createNewFile();
                Log.d("hybooster","file: " + backFile.getAbsolutePath() + "  create result" + createResult + "");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!backFile.exists()) {
            return;
        }

        boolean releaseResult = true;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Copies the asset at entry.filePath into base.back in 2048-byte chunks (1024 << 1).
            // FileOutputStream opens without append, so an earlier archive is overwritten.
            inputStream = getAssets().open(entry.filePath);
            fileOutputStream = new FileOutputStream(backFile);

            byte[] buf = new byte[1024 << 1];
            int len = -1;
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
                fileOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Reports the asset path and sets the flag, so cleanup runs only after both streams
            // are closed in finally.
            HyBooster.INSTANCE.getReleaseInnerMonitor().onReleaseAssetsError(entry.filePath);
            releaseResult = false;
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (releaseResult == false) {
            cleanOnError(entry);
            return;
        }

        ensureFileDirSafe(offlineDir);
        // An unzip failure is reported but does not return; the router-file check below decides
        // whether the version directory is kept.
        boolean unzipResult = UnZip.unzip(backFile, offlineDir);
        if (unzipResult == false) {
            HyBooster.INSTANCE.getReleaseInnerMonitor().onUnZipFileError(entry.filePath);
        }

        // vkcustomrouter.json must sit at the root of the unpacked bundle. If it is present, its
        // absolute path goes to UrlMapping.parseRouterTable along with the module name and target
        // version.
        File routerFile = new File(offlineDir, "vkcustomrouter.json");
        if (!routerFile.exists()) {
            HyBooster.INSTANCE.getReleaseInnerMonitor().onRouterConfigFileNoExist(entry.filePath);
            cleanOnError(entry);
        } else {
            UrlMapping.parseRouterTable(entry.moduleName, entry.targetVersion, routerFile.getAbsolutePath());
        }
    }

    /**
     * Rebuilds the same paths as handleTask, so both must change together. Only base.back and the
     * target version's directory are removed; other versions stay.
     */
    private void cleanOnError(ReleaseEntry entry) {
        File bapDir = new File(getFilesDir(), "hybooster/" + entry.moduleName + "/hybooster_baskup");
        File backFile = new File(bapDir, "base.back");
        if (backFile.exists()) {
            backFile.delete();
        }

        File offlineDir = new File(getFilesDir(), "hybooster/" + entry.moduleName + "/hybooster_offline/" + entry.targetVersion);
        if (offlineDir.exists() && offlineDir.isDirectory()) {
            deleteFiles(offlineDir.getAbsolutePath());
        }
    }

}
