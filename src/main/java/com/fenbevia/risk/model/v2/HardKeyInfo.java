/*
 * Serializable class with no fields; SummeryInfoV2.hardKeyInfo refers to it.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class HardKeyInfo implements Serializable {
}
