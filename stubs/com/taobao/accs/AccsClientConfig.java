package com.taobao.accs;

/**
 * Stand-in for Alibaba ACCS's AccsClientConfig: the settings of one ACCS client, keyed by tag.
 */
public class AccsClientConfig {

    /** The environment of the channel servers (an int, e.g. 0 for online). */
    public @interface ENV {
    }

    String appKey;
    String appSecret;
    String inappHost;
    int inappPubKey;
    String channelHost;
    int channelPubKey;
    String tag;
    int configEnv;
    boolean disableChannel;

    public static class Builder {
        private final AccsClientConfig config = new AccsClientConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            config.appSecret = appSecret;
            return this;
        }

        public Builder setInappHost(String inappHost) {
            config.inappHost = inappHost;
            return this;
        }

        public Builder setInappPubKey(int inappPubKey) {
            config.inappPubKey = inappPubKey;
            return this;
        }

        public Builder setChannelHost(String channelHost) {
            config.channelHost = channelHost;
            return this;
        }

        public Builder setChannelPubKey(int channelPubKey) {
            config.channelPubKey = channelPubKey;
            return this;
        }

        public Builder setTag(String tag) {
            config.tag = tag;
            return this;
        }

        public Builder setConfigEnv(int configEnv) {
            config.configEnv = configEnv;
            return this;
        }

        public Builder setDisableChannel(boolean disableChannel) {
            config.disableChannel = disableChannel;
            return this;
        }

        public AccsClientConfig build() {
            return config;
        }
    }
}
