package com.fenbevia.risk.model.v2;

import java.io.Serializable;

/**
 * One touch on a watched view.
 */
public class ScreenTouchInfo implements Serializable {
    public String activity;
    public String view;
    /**
     * action is the masked MotionEvent action. x and y are raw screen coordinates.
     */
    public int action;
    public float x;
    public float y;
    public float pressure;
    public String time;
}
