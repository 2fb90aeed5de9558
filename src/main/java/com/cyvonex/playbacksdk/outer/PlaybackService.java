/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvonex.playbacksdk.outer;

public class PlaybackService {
}
