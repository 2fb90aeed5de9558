package com.fenbevia.risk.cache.config;

import android.content.Context;

/**
 * Settings of the memory cache: its version code and how many entries it keeps.
 */
public class CacheConfig {
    public Context context;
    public int versionCode;
    public int maxSize;

    private CacheConfig(Builder builder) {
        this.context = builder.context;
        this.versionCode = builder.versionCode;
        this.maxSize = builder.maxSize;
    }

    /**
     * versionCode is stored for CacheOperate.getVersionCode.
     */
    public static Builder newBuilder(Context context, int versionCode) {
        return new Builder(context, versionCode);
    }

    public static class Builder {
        private Context context;
        private int versionCode;
        /**
         * Defaults to 256 entries. The builder has no setter for it, so every config built here
         * gets 256.
         */
        private int maxSize = 256;

        private Builder(Context context, int versionCode) {
            this.context = context;
            this.versionCode = versionCode;
        }

        public CacheConfig build() {
            return new CacheConfig(this);
        }
    }
}
