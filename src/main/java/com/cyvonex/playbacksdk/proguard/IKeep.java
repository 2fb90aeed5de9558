package com.cyvonex.playbacksdk.proguard;

/**
 * Marks classes whose members keep their names (Gson models, callbacks).
 */
public interface IKeep {
}
