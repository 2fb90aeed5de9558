/*
 * Adds no methods to OkHttp's Callback, so implementers supply onFailure and onResponse.
 */
package com.fenbevia.risk.common.interfaces;

import okhttp3.Callback;

public interface IRequestCallBack extends Callback {
}
