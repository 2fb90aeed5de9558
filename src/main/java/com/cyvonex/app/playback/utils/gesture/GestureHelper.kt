/*
 * Decides which control a drag drives from its locked axis and where it started: horizontal drags
 * give Process, and vertical drags give Brightness on the left half of the screen and Volume on
 * the right.
 */
package com.cyvonex.app.playback.utils.gesture

import android.content.Context
import com.cyvonex.app.playback.utils.SystemUtils

class GestureHelper {

    companion object {
        private fun checkGestureArea(context: Context, p: Pair): GestureArea {
            val w = SystemUtils.getScreenSize(context).x

            // A point exactly at the middle counts as Right.
            return if (p.x < (w / 2)) GestureArea.Left else GestureArea.Right
        }

        /**
         * Idle or any other axis throws NotImplementedError, so call this only once an axis is
         * locked.
         */
        fun checkGestureFun(context: Context, p: Pair, orientation: Orientation): GestureFunc {
            return when (orientation) {
                Orientation.Horizontal -> GestureFunc.Process
                Orientation.Vertical -> {
                    when (checkGestureArea(context, p)) {
                        GestureArea.Left -> GestureFunc.Brightness
                        GestureArea.Right -> GestureFunc.Volume
                        else -> throw NotImplementedError()
                    }
                }
                else -> throw NotImplementedError()
            }
        }
    }
}
