/*
 * Turns a stream of touch events into tap, double-tap and drag callbacks on an IGestureEvent.
 * Every event of a gesture must be passed in order: a down saves the start point and counts a tap,
 * moves lock one axis and report distance from that start, and an up either queues a delayed
 * main-thread message that reports the count or clears it.
 */
package com.cyvonex.app.playback.utils.gesture

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Used both as the longest press that still counts as a tap and as the wait for a further tap, in
 * milliseconds.
 */
const val DURATION_TAB = 200L
const val MSG_TAB = 100
const val START_COUNT = 5

class GestureHandler(private val context: Context, private val gestureEvent: IGestureEvent) {

    private lateinit var downPair: Pair
    private var oPair: Pair? = null
    private var beginCount = 0
    private lateinit var orientation: Orientation
    private var ox = 0f
    private var oy = 0f

    private var tabTimes = 0

    // Fires once the tap window has passed and reports the taps counted so far
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        when (tabTimes) {
            1 -> gestureEvent.onOneTab()
            2 -> gestureEvent.onDoubleTab()
        }
        tabTimes = 0
        true
    })

    fun handleTouchEvent(event: MotionEvent) {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downPair = Pair(event.x, event.y)
                ox = event.x
                oy = event.y
                oPair = downPair.copy()
                orientation = Orientation.Idle
                tabTimes += 1
                // Dropping the pending report lets a second down inside the wait add to the same
                // count, so two quick taps report once as a double tap; three or more report
                // nothing.
                handler.removeCallbacksAndMessages(null)
                gestureEvent.onGestureDown()
            }

            MotionEvent.ACTION_MOVE -> {
                beginCount++
                if(beginCount < START_COUNT) return
                val x = event.x
                val y = event.y
                if (orientation == Orientation.Idle) {
                    // The axis is picked once from whichever offset is larger and is kept until up
                    // or cancel.
                    orientation = if (abs(ox - x) > abs(oy - y)) {
                        Orientation.Horizontal
                    } else {
                        Orientation.Vertical
                    }
                }

                var moveDis = 0f
                when(orientation) {
                    // The distance is taken from the down point, not the last move; vertical
                    // distance is positive when the finger moves up.
                    Orientation.Horizontal -> moveDis = (x - ox)
                    Orientation.Vertical -> moveDis = (oy - y)
                    else -> { }
                }

                gestureEvent.onGestureMove(orientation, MoveData(downPair, moveDis))

            }

            MotionEvent.ACTION_UP -> {

                orientation = Orientation.Idle
                beginCount = 0
                gestureEvent.onGestureUp()

                val scale = context.resources.displayMetrics.density
                // A 5 dp tap slop in pixels, rounded down: density 2 gives 10 px.
                val moveDis = (5 * scale + 0.5f).toInt()

                val tabT = event.eventTime - event.downTime < DURATION_TAB

                if (tabT && Pair(event.x, event.y).minus(downPair) < moveDis) {
                    handler.sendEmptyMessageDelayed(MSG_TAB, DURATION_TAB)
                } else {
                    tabTimes = 0
                }

            }
            // A gesture cancelled by the system or a parent ends without a tap or a move.
            MotionEvent.ACTION_CANCEL -> {
                orientation = Orientation.Idle
                beginCount = 0
                tabTimes = 0
            }
            else -> {
            }
        }
    }
}
