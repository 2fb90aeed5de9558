package com.cyvonex.playbacksdk.outer.config;

/**
 * The tracker field starts null until a caller sets it.
 */
public class BaseConfig<T> {
    public T tracker;
}
