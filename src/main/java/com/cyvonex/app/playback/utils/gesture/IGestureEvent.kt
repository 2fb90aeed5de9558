/*
 * Callbacks that a GestureHandler makes while it reads touch events.
 */
package com.cyvonex.app.playback.utils.gesture

interface IGestureEvent {

    fun onDoubleTab()
    fun onOneTab()
    fun onGestureDown()
    fun onGestureMove(orientation: Orientation, moveData: MoveData)
    fun onGestureUp()
}
