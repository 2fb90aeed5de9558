/*
 * Wraps the WeChat open SDK in a singleton that sends text, image, webpage and mini program
 * messages. init must run once with a Context and app id before getInstance, which otherwise
 * throws; construction creates and registers the IWXAPI. share picks a message kind from a numeric
 * type and queues the work on one single-thread executor, so requests leave the caller's thread
 * and run one at a time in submission order. Image sharing takes base64 bytes or downloads them
 * through a shared OkHttp client, re-encodes large images as JPEG, and posts a ShareErrorInfo
 * event on EventBus when it gets no bytes.
 */
package com.cyvonex.management.wxapi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.annotation.IntRange
import android.text.TextUtils
import android.util.Base64
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.cyvonex.management.app.ApplicationHolder
import com.cyvonex.management.event.ShareErrorInfo
import com.cyvonex.management.model.ServiceFactory
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.Request
import org.greenrobot.eventbus.EventBus

class Share private constructor(context: Context, appId: String) {
    val wxApi: IWXAPI
    /**
     * share submits every task here, so the blocking download in shareImg runs on this worker and
     * not on the caller's thread.
     */
    private val mSingleThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    companion object {
        private var sharedInstance: Share? = null
        private val THUMB_SIZE = 150
        // Byte count at which shareImg stops passing the image through unchanged and re-encodes it
        // instead.
        private var sizeLimit = 500000

        // Only the first call creates the instance; later calls, even with another app id, keep
        // the first one.
        fun init(context: Context, appId: String) {
            if (sharedInstance == null) {
                sharedInstance = Share(context, appId)
            }
        }

        fun getInstance(): Share {
            return sharedInstance ?: throw IllegalStateException("must init before invoke")
        }
    }

    init {
        // The application context is used so the long-lived singleton keeps no reference to the
        // shorter-lived context passed in.
        wxApi = WXAPIFactory.createWXAPI(context.applicationContext, appId, false)
        wxApi.registerApp(appId)
    }

    val isWXAppInstalled: Boolean
        get() = wxApi.isWXAppInstalled


    /**
     * Text Share.
     */
    fun shareText(text: String, @IntRange(from = 0, to = 3) scene: Int): Boolean {
        // Empty text returns false before any request is built; otherwise true is returned once
        // sendReq has been called, whatever sendReq itself reports.
        if (TextUtils.isEmpty(text)) {
            return false
        }
        val textObj = WXTextObject()
        textObj.text = text

        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text")
        req.message = msg
        req.scene = scene
        wxApi.sendReq(req)
        return true
    }

    /**
     * image Share.
     */
    fun shareImg(title: String, description: String, @IntRange(from = 0, to = 3) scene: Int, imageUrl: String, imgData: String): Boolean {
        var bitmap: Bitmap? = null
        // Base64 data takes priority over the URL when both are given; if the data fails to
        // decode, the result is null and the URL is not tried.
        val imgByteArr = if (!TextUtils.isEmpty(imgData)) {
            try {
                Base64.decode(imgData, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                null
            }
        } else {
            downLoad(imageUrl)
        }

        if (imgByteArr == null) {
            // Posted only when there are no bytes: malformed base64 data, a non-http URL or a failed
            // download.
            EventBus.getDefault().post(ShareErrorInfo("参数错误:" + imageUrl))
            return false
        }

        // With the 500000 limit, a 400000-byte image is sent as is; 550000 bytes gives 440000
        // after the 0.8 factor, which is under the limit, so it is re-encoded as JPEG at quality
        // 80; 700000 bytes gives 560000, so the second branch runs.
        val imgObj = if (imgByteArr.size >= sizeLimit) {
            if (imgByteArr.size * 0.8 < sizeLimit) {
                bitmap = BitmapFactory.decodeByteArray(imgByteArr, 0, imgByteArr.size)
                val baos = ByteArrayOutputStream()
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                WXImageObject(baos.toByteArray())
            } else {
                // The first decode, with inJustDecodeBounds set, only fills the dimensions in
                // options and returns no bitmap; clearing the flag lets the second decode return a
                // bitmap.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(imgByteArr, 0, imgByteArr.size, options)
                options.outHeight = (options.outHeight * 0.5).toInt()
                options.outWidth = (options.outWidth * 0.5).toInt()
                options.inJustDecodeBounds = false
                bitmap = BitmapFactory.decodeByteArray(imgByteArr, 0, imgByteArr.size, options)
                val baos = ByteArrayOutputStream()
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                val scaledObj = WXImageObject(baos.toByteArray())
                // This branch frees its bitmap right after compressing, because the JPEG bytes are
                // already held in baos.
                bitmap!!.recycle()
                scaledObj
            }
        } else {
            WXImageObject(imgByteArr)
        }

        // If the SDK's checkArgs rejects the image object, any bitmap is freed and false is
        // returned with no error event posted.
        if (!imgObj.checkArgs()) {
            bitmap?.recycle()
            return false
        }

        val msg = WXMediaMessage()
        msg.title = title
        msg.description = description
        msg.mediaObject = imgObj

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = scene
        wxApi.sendReq(req)
        return true
    }

    fun shareMusic(url: String, title: String, desc: String, thumbUrl: String): Boolean {
        // TODO NOT IMPl
        return false
    }

    /**
     * The url is not checked; true is returned as soon as the request has been sent.
     */
    fun shareURL(url: String, title: String, description: String, @IntRange(from = 0, to = 3) scene: Int): Boolean {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = scene
        wxApi.sendReq(req)
        return true
    }

    /**
     * The result is the type followed by the current time in milliseconds, e.g. "text" plus the
     * millis; two requests of the same type in the same millisecond get the same string.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            type + System.currentTimeMillis()
        }
    }

    /**
     * @param title          网页标题
     * @param description    描述
     * @param type           1 图片 0 连接 4 小程序
     * @param channel        wechat 显示好友列表 moments显示朋友圈
     * @param imageUrl       图片链接
     * @param imageData      图片内容base64
     * @param link           网页链接
     * @param miniId         小程序原始id
     * @param miniPath       小程序页面路径
     * @param miniHdImage    小程序原始id图片
     * @param miniShareTicket 小程序消息卡片在群聊打开，必须携带
     */
    public fun share(title: String?, description: String?, type: Int, channel: String?,
                     imageUrl: String?, imageData: String?, link: String?,
                     miniId: String?, miniPath: String?, miniHdImage: String?, miniShareTicket: Boolean) {
        // Null arguments become empty strings through orEmpty; any other type value does nothing
        // and reports nothing.
        when (type) {
            0 -> {
                //网页类型
                mSingleThreadPool.execute {
                    shareURL(link.orEmpty(), title.orEmpty(), description.orEmpty(), convertToScene(channel.orEmpty()))
                }
            }
            1 -> {
                //分享图片
                mSingleThreadPool.execute {
                    shareImg(title.orEmpty(), description.orEmpty(), convertToScene(channel.orEmpty()), imageUrl.orEmpty(), imageData.orEmpty())
                }
            }
            4 -> {
                //分享小程序
                mSingleThreadPool.execute {
                    // miniHdImage and miniShareTicket are not passed on; the ticket flag is always
                    // true, and the channel plays no part because shareMinProgram always uses the
                    // friend session.
                    shareMinProgram(link.orEmpty(), miniId.orEmpty(), miniPath.orEmpty(), title.orEmpty(), description.orEmpty(), true)
                }
            }
        }
    }

    /**
     * 分享小程序
     * @param webpageUrl        不支持小程序的老版本客户端将打开本链接，必须是当前小程序可以打开的链接
     * @param minProgramId      小程序原始ID  用法 开发-》开发管理-》开发设置-》原始ID
     * @param pagePath          path拉起小程序页面的可带参路径，不填默认拉起小程序首页
     * @param title             小程序标题
     * @param desc              分享描述
     * @param shareTicket       群聊打开，必须设置为true
     */
    public fun shareMinProgram(webpageUrl: String,
                               minProgramId: String = "YOUR_MINI_PROGRAM_ID",
                               pagePath: String = "",
                               title: String = "小程序title",
                               desc: String = "小程序测试",
                               shareTicket: Boolean = true) {
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = webpageUrl  // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = minProgramId     // 小程序原始id
        miniProgramObj.path = pagePath            //小程序页面路径
        miniProgramObj.withShareTicket = shareTicket
        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.description = desc
        // The cover bytes are read from the mini_program.jpg asset on each call; if the asset
        // cannot be opened, the IOException escapes the executor task and no message is sent.
        msg.thumbData =  getMiniProgramThumData()   // 小程序消息封面图片

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("miniProgram")
        req.message = msg
        // Mini program cards always go to the friend session, whatever channel was asked for.
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxApi.sendReq(req)
    }

    private fun getMiniProgramThumData(): ByteArray {
        val application = ApplicationHolder.getApplication()
        val resBis = application.getAssets().open("mini_program.jpg")
        return resBis.readBytes()
    }

    private fun convertToScene(channel: String): Int {
        //wechat 显示好友列表 moments显示朋友圈
        if (channel.equals(TYPE_FRIEND, ignoreCase = true)) {
            return SendMessageToWX.Req.WXSceneSession
        }
        return if (channel.equals(TYPE_TIMELINE, ignoreCase = true)) {
            SendMessageToWX.Req.WXSceneTimeline
        } else SendMessageToWX.Req.WXSceneSession
    }

    private val TYPE_FRIEND = "wechat"
    private val TYPE_TIMELINE = "moments"


    fun downLoad(img: String): ByteArray? {
        // Only strings starting with "http" (which covers https) are fetched; anything else
        // returns null, which makes shareImg post the error event.
        if (!img.startsWith("http")) return null
        val builder = Request.Builder()
                .url(img)
        val request = builder.build()
        val client = ServiceFactory.getInstance().fileClient
        val call = client.newCall(request)
        // A host that cannot be reached or a connection that breaks gives no bytes, as a failed
        // download.
        try {
            // execute blocks until the response arrives, so this must not run on the main thread.
            val response = call.execute()

            // Only status 200 with a body yields bytes; every other status, including other 2xx
            // codes, falls through to null.
            if (response.code() == 200 && response.body() != null) {
                return response.body()?.bytes()
            }
        } catch (e: IOException) {
        }

        return null
    }
}
