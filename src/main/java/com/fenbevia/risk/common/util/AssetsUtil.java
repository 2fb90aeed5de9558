/*
 * Reads files packaged in the app's assets into memory and can copy one out to a file on disk,
 * through a lazily created shared instance.
 */
package com.fenbevia.risk.common.util;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.cynevel.stee.STEE;

import com.fenbevia.risk.common.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AssetsUtil {
    private static AssetsUtil assetsUtil;
    private Context context;
    public AssetsUtil(Context context) {
        this.context = context;
    }
    /**
     * The first call fixes the context; later calls return that same instance and ignore their
     * argument.
     */
    public static AssetsUtil getInstance(Context context) {
        if (null == assetsUtil) {
            assetsUtil = new AssetsUtil(context);
            assetsUtil.context = context;
        }
        return assetsUtil;
    }
    @STEE
    public boolean release(String name, @NonNull File file) throws IOException {
        // Writes the whole asset in one go, replacing any existing file; returns true or throws.
        FileUtils.writeByteArrayToFile(file, getContent(name));
        Logger.info(String.format("[AssetsUtil.release]%s -> %s", name, file.getAbsolutePath()));
        return true;
    }
    public byte[] getContent(String name) throws IOException {
        InputStream assetStream = context.getResources().getAssets().open(name);
        // The buffer is sized by available() and filled by one IOUtils.read call, which reads
        // until the buffer is full or the stream ends.
        int size = assetStream.available();
        byte[] bytes = new byte[size];
        IOUtils.read(assetStream, bytes);
        assetStream.close();
        Logger.info(String.format("[AssetsUtil.getContent]%s -> %s", name, name));
        return bytes;
    }
}
