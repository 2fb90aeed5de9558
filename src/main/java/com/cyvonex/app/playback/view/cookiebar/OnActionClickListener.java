/*
 * A one-method callback interface whose onClick takes no arguments and returns nothing.
 */
package com.cyvonex.app.playback.view.cookiebar;

public interface OnActionClickListener {

    void onClick();

}
