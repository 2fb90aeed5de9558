/*
 * Serializable camera summary: an int support level, the largest size as a string, and an int
 * array of formats.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class CameraInfo implements Serializable {
    public int support_level;
    public String largestSize;
    public int[] support_formats;
}
