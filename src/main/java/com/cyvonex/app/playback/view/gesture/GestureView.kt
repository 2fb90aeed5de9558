/*
 * Shows a two-part progress label for a gesture: a horizontal, vertically centred row of two 17sp
 * text views on a gesture background drawable, padded from dimension resources. The first text
 * uses the left progress colour and the second is white, and refresh replaces both texts at once.
 */
package com.cyvonex.app.playback.view.gesture

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.cyvonex.app.playback.R

class GestureView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    constructor(context: Context?) : this(context, null)

    var tv1: TextView = TextView(context)
    var tv2: TextView = TextView(context)

    init {
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        tv1.setTextColor(resources.getColor(R.color.m_playback_gesture_progress_left))
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        tv2.setTextColor(resources.getColor(R.color.m_playback_colorWhite))
        val padding = resources.getDimension(R.dimen.m_playback_gesture_progress_padding_left).toInt()
        val paddingTop = resources.getDimension(R.dimen.m_playback_gesture_progress_padding_top).toInt()

        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER_VERTICAL
        this.setPadding(padding, paddingTop, padding, paddingTop)
        this.setBackgroundDrawable(resources.getDrawable(R.drawable.m_playback_bg_gesture_move))
        this.addView(tv1)
        this.addView(tv2)
    }

    /**
     * The separator is added here, so callers pass bare values: refresh("a", "b") shows "a" in the
     * first view and " / b" in the second.
     */
    fun refresh(left: String, right: String) {
        tv1.text = left
        tv2.text = " / " + right
    }
}
