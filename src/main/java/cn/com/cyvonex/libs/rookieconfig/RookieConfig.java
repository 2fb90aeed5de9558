/*
 * Entry point that configures and fronts two libraries: OrangeConfig for remote configuration and
 * ACCSClient for a message channel. All setup happens in the private constructor, reached through
 * Builder.builder(). Parameters are validated first. Remote config is then initialised
 * synchronously with the builder's candidates, and the channel client is initialised on a new
 * thread. Config methods delegate to the OrangeConfig singleton. Channel methods go through
 * mAccsClient, which they look up lazily if the background thread has not set it yet. Service ids
 * registered here land in CoreReceiver.CHANNEL_SERVICE_MAP.
 */
package cn.com.cyvonex.libs.rookieconfig;

import android.app.Application;
import android.text.TextUtils;

import anet.channel.SessionCenter;
import anet.channel.util.ALog;

import cn.com.cyvonex.libs.rookieconfig.core.BaseVKChannelService;
import cn.com.cyvonex.libs.rookieconfig.core.CoreReceiver;
import cn.com.cyvonex.libs.rookieconfig.listener.VKConfigListener;
import cn.com.cyvonex.libs.rookieconfig.message.VKChannelMessage;
import cn.com.cyvonex.libs.rookieconfig.message.VKChannelMessageExtraInfo;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.IAppReceiver;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RookieConfig {

    /**
     * Mutable collector for constructor inputs, and nothing is checked until builder() runs
     * checkParams. Remote config is on by default, the channel service is off, and env starts at
     * -1 as the unset marker.
     */
    public static final class Builder {
        Application application;
        boolean printLog;
        boolean isRelease;
        String appKey;
        String securityKey;
        String appVersion;
        boolean enableRemoteConfig = true;
        boolean enableChannelService;
        List<VKCandidate> candidates;
        /**
         * The ACCS environment must be set to a non-negative value whenever the channel service is
         * enabled, or construction throws.
         */
        @AccsClientConfig.ENV
        int env = -1;
        String channelId;
        Map<String, String> serviceMap;
        IAppReceiver receiver;


        public Builder(Application application) {
            this.application = application;
        }

        public Builder enablePrintLog(boolean printLog) {
            this.printLog = printLog;
            return this;
        }

        /**
         * 配置开发环境
         *
         * @param isRelease release 或者 daily
         * @return this
         */
        public Builder env(boolean isRelease) {
            // Distinct from env(int): this flag only chooses between the release and QA hosts.
            this.isRelease = isRelease;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder securityKey(String securityKey) {
            this.securityKey = securityKey;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * The list is kept by reference and is only read during construction.
         */
        public Builder candidates(List<VKCandidate> candidates) {
            this.candidates = candidates;
            return this;
        }

        public Builder enableRemoteConfig(boolean enableRemoteConfig) {
            this.enableRemoteConfig = enableRemoteConfig;
            return this;
        }

        public Builder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder env(@AccsClientConfig.ENV int env) {
            this.env = env;
            return this;
        }

        /**
         * Entries are merged into CoreReceiver.CHANNEL_SERVICE_MAP during construction, and only
         * when the channel service is enabled.
         */
        public Builder services(Map<String, String> map) {
            this.serviceMap = map;
            return this;
        }

        public Builder enableChannelService(boolean enableChannelService) {
            this.enableChannelService = enableChannelService;
            return this;
        }

        public Builder receiver(IAppReceiver receiver) {
            this.receiver = receiver;
            return this;
        }

        /**
         * Each call runs the whole constructor, including its library initialisation, again.
         */
        public RookieConfig builder() {
            return new RookieConfig(this);
        }
    }

    /**
     * Static. A non-release build switches this and ACCS_HOST to their QA values for the rest of
     * the process.
     */
    private static String DC_HOST = "config.example";

    private static String ACCS_HOST = "channel.example";

    /**
     * Set on the background init thread or lazily by ensureAccsClientSafe. It stays null until one
     * of those succeeds, and every channel method tolerates null.
     */
    private ACCSClient mAccsClient;

    private boolean enableLog;

    /**
     * Maps each caller listener to the wrapper handed to OrangeConfig, so unregisterListener can
     * pass that same wrapper object back.
     */
    private Map<VKConfigListener, OConfigListener> listenerMap = new HashMap<>();


    private RookieConfig(Builder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }
        // Hosts are switched before they are read by the config and channel setup below.
        if (!builder.isRelease) {
            DC_HOST = "config-qa.example";
            ACCS_HOST = "channel-qa.example";
        }
        enableLog = builder.printLog;
        checkParams(builder);
        // Both libraries' own logging follows the printLog flag.
        ALog.setUseTlog(builder.printLog);
        com.taobao.accs.utl.ALog.setPrintLog(builder.printLog);
        if (builder.enableRemoteConfig) {
            OConfig.Builder cBuilder = new OConfig.Builder()
                    .setAppKey(builder.appKey)
                    .setAppSecret(builder.securityKey)
                    .setAppVersion(builder.appVersion)
                    .setDcHost(DC_HOST)
                    .setIndexUpdateMode(2);
            if (!TextUtils.isEmpty(ACCS_HOST)) {
                cBuilder.setAckHost(ACCS_HOST);
            }
            // Candidates are converted and added to the singleton before init is called with the
            // built config.
            if (builder.candidates != null && builder.candidates.size() > 0) {
                for (VKCandidate candidate : builder.candidates) {
                    OrangeConfig.getInstance().addCandidate(Converter.convertToOCandidate(candidate));
                }
            }
            OrangeConfig.getInstance().init(builder.application, cBuilder.build());
            // The lifecycle monitor is registered only when remote config is enabled.
            builder.application.registerActivityLifecycleCallbacks(new AppStatusMonitor());
        }
        if (builder.enableChannelService) {
            initNetWork(builder);
            injectChannelService(builder);
            // Channel setup runs off the calling thread, and failures are only printed. A failure
            // leaves mAccsClient null, so later channel calls retry the lookup through
            // ensureAccsClientSafe.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ACCSClient.setEnvironment(builder.application.getApplicationContext(), builder.env);
                        AccsClientConfig clientConfig = new AccsClientConfig.Builder()
                                .setAppKey(builder.appKey)
                                .setAppSecret(builder.securityKey)
                                .setInappHost(ACCS_HOST)
                                .setInappPubKey(12)
                                .setChannelHost(ACCS_HOST)
                                .setChannelPubKey(12)
                                .setTag("default")
                                .setConfigEnv(builder.env)
                                .setDisableChannel(true)
                                .build();
                        ACCSClient.init(builder.application, clientConfig);
                        mAccsClient = ACCSClient.getAccsClient("default");
                        if (mAccsClient != null) {
                            IAppReceiver receiver;
                            // Without a caller-supplied receiver, a CoreReceiver is bound.
                            // channelId is non-empty here because checkParams defaulted it.
                            if (builder.receiver != null) {
                                receiver = builder.receiver;
                            } else {
                                receiver = new CoreReceiver();
                            }
                            mAccsClient.bindApp(builder.channelId, receiver);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public boolean enableLog() {
        return enableLog;
    }

    private void injectChannelService(Builder builder) {
        if (null != builder.serviceMap && builder.serviceMap.size() > 0) {
            CoreReceiver.CHANNEL_SERVICE_MAP.putAll(builder.serviceMap);
        }
    }

    private void initNetWork(Builder builder) {
        SessionCenter.init(builder.application);
    }

    /**
     * 检测构造参数的合法性, 合法后一些参数的填充
     *
     * @param builder builder
     */
    private void checkParams(Builder builder) {
        if (builder.application == null) {
            throw new NullPointerException("Builder#application cannot be null");
        }
        // The appKey, secret and version checks apply only when remote config is enabled. With
        // only the channel service on, these values may be empty.
        if (builder.enableRemoteConfig &&
                (TextUtils.isEmpty(builder.appKey) ||
                        TextUtils.isEmpty(builder.securityKey) ||
                        TextUtils.isEmpty(builder.appVersion))) {
            throw new IllegalArgumentException("appKey,securityKey,appVersion and dcHost cannot be null");
        }
        // Example: enableChannelService(true) with no channelId and env(0) passes, and channelId
        // becomes DEFAULT_CHANNEL_ID. Leaving env at -1 throws instead.
        if (builder.enableChannelService) {
            if (TextUtils.isEmpty(builder.channelId)) {
                builder.channelId = Constants.DEFAULT_CHANNEL_ID;
            }
            if (builder.env < 0) {
                throw new IllegalArgumentException("env must be init");
            }
        }
    }

    public void addCandidate(VKCandidate candidate) {
        OrangeConfig.getInstance().addCandidate(Converter.convertToOCandidate(candidate));
    }

    public String getConfig(String groupName, String key, String defaultvalue) {
        return OrangeConfig.getInstance().getConfig(groupName, key, defaultvalue);
    }

    public Map<String, String> getConfigs(String groupName) {
        return OrangeConfig.getInstance().getConfigs(groupName);
    }

    public String getCustomConfig(String groupName, String defaultvalue) {
        return OrangeConfig.getInstance().getCustomConfig(groupName, defaultvalue);
    }

    public void forceCheckUpdate() {
        OrangeConfig.getInstance().forceCheckUpdate();
    }

    /**
     * isConfKeyNeed becomes the wrapper's typeKV flag. True delivers key-value configs, and false
     * delivers the custom config string under CUSTOM_CONFIG_KEY. Registering the same listener
     * again replaces its map entry with the new wrapper.
     */
    public void registerListener(String[] groupNames, VKConfigListener listener, boolean isConfKeyNeed) {
        OConfigListener configListener = Converter.convertToOConfigListener(listener, isConfKeyNeed);
        listenerMap.put(listener, configListener);
        OrangeConfig.getInstance().registerListener(groupNames, configListener);
    }

    public void unregisterListener(String[] groupNames, VKConfigListener listener) {
        // Only a listener registered through this instance has a wrapper, so an unknown listener
        // is ignored.
        OConfigListener targetListener = listenerMap.get(listener);
        if (null != targetListener) {
            OrangeConfig.getInstance().unregisterListener(groupNames, targetListener);
        }
    }

    public void unregisterListener(String[] groupNames) {
        // Removes the groups' listeners directly in OrangeConfig, without consulting listenerMap.
        OrangeConfig.getInstance().unregisterListener(groupNames);
    }

    public void setUserId(String userId) {
        OrangeConfig.getInstance().setUserId(userId);
    }

    public void registerService(String serviceId, Class<? extends BaseVKChannelService> clz) {
        // getCanonicalName is null for anonymous and local classes, so those are skipped without
        // error.
        if (clz.getCanonicalName() != null) {
            CoreReceiver.CHANNEL_SERVICE_MAP.put(serviceId, clz.getCanonicalName());
        }
    }

    public void bindUser(String userId) {
        ensureAccsClientSafe();
        if (null != mAccsClient) {
            mAccsClient.bindUser(userId);
        }
    }

    public void unbindUser() {
        ensureAccsClientSafe();
        if (null != mAccsClient) {
            mAccsClient.unbindUser();
        }
    }

    public void bindService(String serviceId) {
        ensureAccsClientSafe();
        if (null != mAccsClient) {
            mAccsClient.bindService(serviceId);
        }
    }

    public void unbindService(String serviceId) {
        ensureAccsClientSafe();
        if (null != mAccsClient) {
            mAccsClient.unbindService(serviceId);
        }
    }

    /**
     * Returns the id from sendData, or an empty string when no client is available.
     */
    public String setData(VKChannelMessage channelMessage) {
        ensureAccsClientSafe();
        if (null != mAccsClient) {
            return mAccsClient.sendData(Converter.convertToAccsRequest(channelMessage));
        }
        return "";
    }

    public String setRequest(VKChannelMessage channelMessage) {
        ensureAccsClientSafe();
        if (null != mAccsClient) {
            return mAccsClient.sendRequest(Converter.convertToAccsRequest(channelMessage));
        }
        return "";
    }

    /**
     * extraInfo must be non-null, since Converter dereferences it.
     */
    public String sendPushResponse(VKChannelMessage channelMessage, VKChannelMessageExtraInfo extraInfo) {
        ensureAccsClientSafe();
        if (null != mAccsClient) {
            return mAccsClient.sendPushResponse(Converter.convertToAccsRequest(channelMessage), Converter.convertToExtraInfo(extraInfo));
        }
        return "";
    }

    /**
     * Does nothing once a client is held. Otherwise it looks up the "default" tag that the init
     * thread uses, and a lookup failure is printed and leaves the field null.
     */
    private void ensureAccsClientSafe() {
        if (mAccsClient != null) {
            return;
        }
        try {
            mAccsClient = ACCSClient.getAccsClient("default");
        } catch (AccsException e) {
            e.printStackTrace();
        }
    }

}
