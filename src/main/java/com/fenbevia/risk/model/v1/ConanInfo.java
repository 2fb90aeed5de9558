/*
 * Serializable class with no fields; SummeryInfoV1.cona holds an instance.
 */
package com.fenbevia.risk.model.v1;

import java.io.Serializable;

public class ConanInfo implements Serializable {
}
