package com.cyvonex.app.playback.view.data;

import java.util.Map;

/**
 * One debug environment: its id and its properties.
 */
public class EnvData {
    public String id;
    /**
     * The fields are public and mutable. The map is kept as given, not copied.
     */
    public Map<String, String> properties;

    public EnvData(String id, Map<String, String> properties) {
        this.id = id;
        this.properties = properties;
    }
}
