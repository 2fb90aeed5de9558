package com.cyvonex.app.playback.utils.gesture

import kotlin.math.hypot

/** Direction of a swipe, fixed at its first counted move. */
enum class Orientation { Idle, Horizontal, Vertical }

/** What a swipe controls. */
enum class GestureFunc { Volume, Brightness, Process }

/** Half of the screen a swipe starts in. */
enum class GestureArea { Left, Right }

/** A touch point; minus gives the distance between two points in px. */
data class Pair(val x: Float, val y: Float) {
    /**
     * Euclidean distance, so operand order does not matter. For example, (0,0) and (3,4) are 5 px
     * apart.
     */
    operator fun minus(o: Pair): Float = hypot(x - o.x, y - o.y)
}
