/*
 * Carries one flag, whether JS events should be registered, set through a Builder; VkHybridge.init
 * stores the result for getHybridgeConfig.
 */
package com.cyvonex.vkhybridge;

public class HybridgeConfig {

    public boolean isShouldRegistJsEvent;

    private HybridgeConfig() {
    }

    /**
     * The flag ends up false here, because Builder.shouldRegist starts at false.
     */
    public static HybridgeConfig getDefaultConfig() {
        return new Builder().build();
    }

    public static class Builder {

        // optional
        private boolean shouldRegist;

        public Builder setIsShouldRegistJsEvent(boolean shouldRegist) {
            this.shouldRegist = shouldRegist;
            return this;
        }

        public HybridgeConfig build() {
            HybridgeConfig config = new HybridgeConfig();
            config.isShouldRegistJsEvent = shouldRegist;
            return config;
        }
    }
}
