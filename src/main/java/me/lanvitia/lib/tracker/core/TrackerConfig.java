/*
 * Immutable value holder for the server URL, config URL and Mode that Tracker.init reads; each
 * field is set once in the constructor and never checked for null.
 */
package me.lanvitia.lib.tracker.core;

public class TrackerConfig {

    private final String serverUrl;
    private final String configUrl;
    private final Mode mode;

    public TrackerConfig(String serverUrl, String configUrl, Mode mode) {
        this.serverUrl = serverUrl;
        this.configUrl = configUrl;
        this.mode = mode;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public Mode getMode() {
        return mode;
    }
}
