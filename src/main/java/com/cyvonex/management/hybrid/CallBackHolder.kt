package com.cyvonex.management.hybrid

import com.cyvonex.libs.hyper.webview.ResponseBody
import com.taobao.weex.bridge.JSCallback

/**
 * Keeps the page's callback of a bridge call that is answered later, from another screen.
 */
object CallBackHolder {
    private var callBack: JSCallback? = null

    /**
     * Holds one callback only: a second set replaces the first, which is then never invoked.
     */
    fun setCallBack(callBack: JSCallback?) {
        this.callBack = callBack
    }

    fun invokeAndClear(responseBody: ResponseBody) {
        callBack?.invoke(responseBody)
        callBack = null
    }
}
