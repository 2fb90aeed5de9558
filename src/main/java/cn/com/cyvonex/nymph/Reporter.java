package cn.com.cyvonex.nymph;

import android.content.Context;

import cn.com.cyvonex.log.LogStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Upload listener of the log store: collects the log files handed over with the device details
 * that describe them (a report). Sends nothing off the device.
 */
public class Reporter implements LogStore.UploadListener {

    /**
     * LinkedHashMap keeps the keys in the order they are put below.
     */
    private final Map<String, String> info = new LinkedHashMap<>();
    private final List<File> reported = new ArrayList<>();

    private Reporter(Builder builder) {
        info.put("package", builder.context.getPackageName());
        info.put("guid", builder.guid);
        info.put("outsideIp", builder.outsideIp);
        info.put("userId", builder.userId);
        info.put("serviceId", builder.serviceId);
        info.put("appVersion", builder.appVersion);
        info.put("hwId", builder.hwId);
    }

    @Override
    public synchronized void onUpload(File log) {
        // Called from whichever thread writes or uploads, hence synchronized; a file handed over
        // twice is listed twice.
        reported.add(log);
    }

    public static class Builder {
        private final Context context;
        /**
         * Unset details stay "" rather than null, unless a setter is passed null.
         */
        private String guid = "";
        private String outsideIp = "";
        private String userId = "";
        private String serviceId = "";
        private String appVersion = "";
        private String hwId = "";

        public Builder(Context context) {
            // Keeps the application context so the Reporter does not hold on to an Activity.
            this.context = context.getApplicationContext();
        }

        public Builder guid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder outsideIp(String outsideIp) {
            this.outsideIp = outsideIp;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder serviceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder hwId(String hwId) {
            this.hwId = hwId;
            return this;
        }

        public Reporter build() {
            return new Reporter(this);
        }
    }
}
