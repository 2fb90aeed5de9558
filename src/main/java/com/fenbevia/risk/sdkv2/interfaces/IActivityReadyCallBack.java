/*
 * Declares a single callback, onReady, that receives an Activity.
 */
package com.fenbevia.risk.sdkv2.interfaces;

import android.app.Activity;

public interface IActivityReadyCallBack {

    public void onReady(Activity target);
}
