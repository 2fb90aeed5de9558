package com.cyvonex.app.playback.utils.gesture

/**
 * Movement of a gesture
 * @param downPint down Point
 * @param moveDis move distance px
 *
 */
data class MoveData(val downPint: Pair,

                    val moveDis: Float)
