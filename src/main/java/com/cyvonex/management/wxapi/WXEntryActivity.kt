package com.cyvonex.management.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyvonex.libs.hyper.webview.ResponseBody
import com.cyvonex.management.hybrid.CallBackHolder
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.json.JSONObject

/**
 * WeChat's callback screen: answers the share the page asked for (parked in CallBackHolder).
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is only a bridge for WeChat. It hands the intent over and closes at once.
        Share.getInstance().wxApi.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() on the newest callback intent.
        setIntent(intent)
        Share.getInstance().wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        val data = JSONObject().put("errCode", resp.errCode)
        // Success answers the page with 200. Any other code answers with 500 and WeChat's error
        // text. Both carry errCode.
        CallBackHolder.invokeAndClear(if (resp.errCode == BaseResp.ErrCode.ERR_OK) ResponseBody(200, data)
                else ResponseBody(500, resp.errStr, data))
    }
}
