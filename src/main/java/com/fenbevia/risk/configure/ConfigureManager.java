package com.fenbevia.risk.configure;

import android.content.Context;

import com.fenbevia.risk.api.ConfigureRestAPI;
import com.fenbevia.risk.api.Retrofit2Entry;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractManager;
import com.fenbevia.risk.common.interfaces.IConfigure;
import com.fenbevia.risk.configure.apply.SelfAppCfg;
import com.fenbevia.risk.configure.apply.SignatureCfg;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the configurations by class and fills them from the configure server.
 */
public class ConfigureManager extends AbstractManager {
    private static ConfigureManager configureManager;
    /**
     * Keyed by the config class. getCfg returns null for any other class.
     */
    private HashMap<Class<?>, IConfigure> cfgs = new HashMap<>();

    private ConfigureManager(Context context) {
        super(context);
        cfgs.put(SignatureCfg.class, new SignatureCfg());
        cfgs.put(SelfAppCfg.class, SelfAppCfg.INSTANCE(context));
    }

    public static ConfigureManager INSTANCE(Context context) {
        if (configureManager == null) {
            configureManager = new ConfigureManager(context);
        }
        return configureManager;
    }

    public Object getCfg(Class<?> cls) {
        return cfgs.get(cls);
    }

    @Override
    public void start() {
        // The request runs asynchronously, so super.start() runs before the response arrives.
        Retrofit2Entry.INSTANCE(context).getConfigureRestHelper().getCrayfishConfigureData().enqueue(new Callback<ConfigureRestAPI.Translation>() {
            @Override
            public void onResponse(Call<ConfigureRestAPI.Translation> call, Response<ConfigureRestAPI.Translation> response) {
                if (response.code() == 200 && response.body() != null) {
                    response.body().show();
                    // Both configs were put in the map by the constructor, so the lookups here are
                    // not null.
                    cfgs.get(SignatureCfg.class).setdefault(response.body().signatureCfg);
                    cfgs.get(SelfAppCfg.class).setdefault(response.body().selfAppCfg);
                } else {
                    // A non-200 code or an empty body leaves the configs at their current values.
                    Logger.err("ConfigureRestAPI.code:" + response.code());
                }
            }

            @Override
            public void onFailure(Call<ConfigureRestAPI.Translation> call, Throwable t) {
                Logger.printStackTrace(t);
            }
        });
        super.start();
    }
}
