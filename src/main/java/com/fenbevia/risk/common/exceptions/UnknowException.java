/*
 * Checked exception with only the default constructor, carrying no message or cause.
 */
package com.fenbevia.risk.common.exceptions;

public class UnknowException extends Exception {
    // 未知异常.
}
