/*
 * Serializable pair of a process count and a string payload, used as SummeryInfoV1.psl.
 */
package com.fenbevia.risk.model.v1;

import java.io.Serializable;

public class ProcessListInfo implements Serializable {
    // 手机进程数量
    public int count;

    public String data;
}
