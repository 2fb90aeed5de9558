/*
 * Base IntentService that keeps each module's files under filesDir/hybooster/<mModuleName>, with
 * one folder per unzipped version and one folder for the backup package. onCreate creates the
 * hybooster root before any work runs. Every path helper reads mModuleName when it is called, so a
 * subclass must set it first or the paths fall under "default". The file that backupZip moves into
 * place is the one getBaseBackFile later returns.
 */
package cn.com.cyvonex.libs.hybooster.filemanager;

import android.app.IntentService;
import android.util.Log;

import java.io.File;

public abstract class BaseFileManagerService extends IntentService {
    /**
     * Module folder name read by every path helper; subclasses overwrite it for each task.
     */
    protected String mModuleName = "default";

    public BaseFileManagerService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ensureHyBoosterDirSafe();
    }

    /**
     * @return if backup file success or not
     */
    protected boolean backupZip(File source) {
        // Empties the backup folder so that base.back is its only file; renameTo moves the source
        // instead of copying it, so on success the source path no longer exists.
        File backupFileDir = new File(getFilesDir(), "hybooster/" + mModuleName + "/hybooster_baskup");
        ensureFileDirSafe(backupFileDir);
        File[] files = backupFileDir.listFiles();
        if (files != null) {
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
        return source.renameTo(new File(backupFileDir, "base.back"));
    }

    protected File getUnZipDirRoot(String targetVersion) {
        // Each version unzips into hybooster_offline/<targetVersion>; mkdir returns false when
        // that folder already exists, and the existing folder is still returned.
        File unzipDirRoot = new File(getFilesDir(), "hybooster/" + mModuleName + "/hybooster_offline");
        ensureFileDirSafe(unzipDirRoot);
        File unzipDir = new File(unzipDirRoot, targetVersion);
        unzipDir.deleteOnExit();
        boolean result = unzipDir.mkdir();
        Log.d("hybooster", "getUnZipDirRoot: " + unzipDir.getAbsolutePath() + " mkdir result" + result);
        return unzipDir;
    }

    protected File getBaseBackFile() {
        File baseBackFile = new File(getFilesDir(), "hybooster/" + mModuleName + "/hybooster_baskup");
        ensureFileDirSafe(baseBackFile);
        File file = new File(baseBackFile, "base.back");
        // Returns null when no backup exists yet, so callers must handle that case.
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * Replaces a plain file at this path with a directory; returns true if the path already
     * exists, otherwise the result of mkdir, which also fails when the parent is missing.
     */
    protected boolean ensureFileDir(File file) {
        if (file.isFile()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        if (!file.exists()) {
            return file.mkdir();
        }
        return true;
    }

    private void ensureHyBoosterDirSafe() {
        File file = new File(getFilesDir(), "hybooster");
        if (file.exists() && file.isFile()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        if (!file.exists()) {
            boolean result = file.mkdir();
            Log.d("hybooster", "ensureHyBoosterDirSafe: " + file.getAbsolutePath() + "mkdir result " + result);
        }
    }

    protected void ensureFileDirSafe(File file) {
        if (!file.exists()) {
            boolean result = file.mkdirs();
            Log.d("hybooster", "ensureFileDirSafe: " + file.getAbsolutePath() + " mkdirs result " + result);
        }
    }

    protected void deleteFiles(String pathFolder) {
        File pathDir = new File(pathFolder);
        if (pathDir.exists()) {
            deleteRecursively(pathDir);
        }
    }

    private void deleteRecursively(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; listFiles
        // returns null for a plain file, which is then deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
