/*
 * Serializable record for one audio device: id, type, product name, source and sink flags, and
 * five int arrays of supported values.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class AudioDeviceData implements Serializable {
    public int[] encodings;
    public int[] channelCounts;
    public int id;
    public boolean isSource;
    public boolean isSink;
    public String productName;
    public int type;
    public int[] sampleRates;
    public int[] channelMasks;
    public int[] channelIndexMasks;
}
