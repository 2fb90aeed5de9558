package com.taobao.orange;

/**
 * Stand-in for Alibaba Orange's OConfig: the client settings given to OrangeConfig.init.
 */
public class OConfig {

    String appKey;
    String appSecret;
    String appVersion;
    String dcHost;
    String ackHost;
    int indexUpdateMode;

    public static class Builder {
        private final OConfig config = new OConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            config.appSecret = appSecret;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder setDcHost(String dcHost) {
            config.dcHost = dcHost;
            return this;
        }

        public Builder setAckHost(String ackHost) {
            config.ackHost = ackHost;
            return this;
        }

        public Builder setIndexUpdateMode(int indexUpdateMode) {
            config.indexUpdateMode = indexUpdateMode;
            return this;
        }

        public OConfig build() {
            return config;
        }
    }
}
