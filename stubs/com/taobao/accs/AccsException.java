package com.taobao.accs;

/**
 * Stand-in for Alibaba ACCS's AccsException: an ACCS client could not be had.
 */
public class AccsException extends Exception {

    public AccsException(String message) {
        super(message);
    }
}
