package com.cyvonex.management.dynamic;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cyvonex.management.app.AppGsonHolder;
import com.cyvonex.management.model.ServiceFactory;
import com.cyvonex.management.model.bean.Splash;
import com.cyvonex.management.util.KVUtil;
import com.cyvonex.management.util.ManagementConstants;
import com.cyvonex.management.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The splash pictures of the stored splash config: the one to show now, and their downloads.
 */
public class DynamicConfig {

    /** The file of the first splash whose show window holds now and whose picture is downloaded, or "". */
    public static String getSplashFilePath() {
        // Read once so every splash is compared against the same instant.
        long now = System.currentTimeMillis();
        for (Splash splash : getSplashes()) {
            File file = new File(Utils.getSplashDir(), Utils.generateSplashFileName(splash));
            // Both ends of the window are inclusive; the first match in stored order wins and
            // later ones are ignored.
            if (splash.startTime <= now && now <= splash.endTime && file.exists()) {
                return file.getPath();
            }
        }
        return "";
    }

    private static List<Splash> getSplashes() {
        String json = KVUtil.INSTANCE.getStorageKV().getString(ManagementConstants.SPLASH_CONFIG_KEY, "");
        // No stored config gives an empty list instead of parsing an empty string.
        if (TextUtils.isEmpty(json)) {
            return java.util.Collections.emptyList();
        }
        return AppGsonHolder.getGson().fromJson(json, new TypeToken<List<Splash>>() {
        }.getType());
    }

    /** Downloads the pictures not yet on disk (blocking): into "<name>_downloading", renamed when complete. */
    public static void downloadSplashes(List<? extends Splash> splashes) {
        for (Splash splash : splashes) {
            File file = new File(Utils.getSplashDir(), Utils.generateSplashFileName(splash));
            // Pictures already on disk and splashes without a url are skipped, so repeated calls
            // fetch only what is missing.
            if (file.exists() || TextUtils.isEmpty(splash.url)) {
                continue;
            }
            // Writing under a temporary name keeps a half-written picture from passing the
            // exists() check in getSplashFilePath.
            File temp = new File(file.getPath() + "_downloading");
            Request request = new Request.Builder().url(splash.url).build();
            // execute blocks the calling thread until the whole download finishes or fails.
            try (Response response = ServiceFactory.getInstance().getFileClient().newCall(request).execute()) {
                // No file is created on a failed response, so the next call tries this splash
                // again.
                if (!response.isSuccessful() || response.body() == null) {
                    continue;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                temp.renameTo(file);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure removes the partial temporary file, leaving the picture to be
                // retried later.
                temp.delete();
            }
        }
    }
}
