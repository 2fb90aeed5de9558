/*
 * Checked exception with only the default constructor, so no message or cause.
 */
package com.fenbevia.risk.common.exceptions;

public class MonitorRegistException extends Exception {
    // 监控注册失败.
}
