package com.fenbevia.risk.configure.apply;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.fenbevia.risk.common.interfaces.IConfigure;

import java.io.File;

/**
 * The SDK's own settings: dir_runtime is the folder Logger writes record.dat into.
 */
public class SelfAppCfg implements IConfigure {
    private static SelfAppCfg selfAppCfg;
    public File dir_runtime;

    /**
     * The context is not kept. The folder is fixed by initializer alone.
     */
    private SelfAppCfg(Context context) {
        initializer();
    }

    public static SelfAppCfg INSTANCE(Context context) {
        if (selfAppCfg == null) {
            selfAppCfg = new SelfAppCfg(context);
        }
        return selfAppCfg;
    }

    @Override
    public void initializer() {
        // Lies under the public external storage root, so writing there needs the storage
        // permission that PermissionUtil requests.
        dir_runtime = new File(Environment.getExternalStoragePublicDirectory(".DS_Stroe").getAbsolutePath(), "runtime");
    }

    @Override
    public void setdefault(String config) {
    }

    @Override
    public void setdefault(JSONArray config) {
    }

    @Override
    public void finalizer() {
    }
}
