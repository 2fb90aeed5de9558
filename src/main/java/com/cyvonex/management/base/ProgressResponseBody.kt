/*
 * Wraps an OkHttp ResponseBody so that reading it reports progress; length and type come straight
 * from the wrapped body. source() builds one buffered source, on first call only, around a
 * forwarding source that counts bytes and reports each read to the listener. The no-argument
 * constructor leaves the lateinit body and listener unset, so using it alone makes any call throw.
 */
package com.cyvonex.management.base

import java.io.IOException

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

/**
 * 通过 {@link ResponseBody} 来获取一个响应的进度
 */
class ProgressResponseBody() : ResponseBody() {
    lateinit var body: ResponseBody  // 实际需要包装的 body

    var  bufferedSource: BufferedSource? = null
    lateinit var listener: ProgressListener  // 进度监听器

    constructor(responseBody: ResponseBody, listener: ProgressListener) : this() {
        body = responseBody
        this.listener = listener
    }

    override fun contentLength(): Long {
        return body.contentLength()
    }

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(body.source()))
        }

        return bufferedSource!!
    }

    fun source(source: BufferedSource): Source {
        return object : ForwardingSource(source) {
            var total: Long = 0

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // At end of stream read returns -1, which adds nothing, so the last update repeats
                // the final total with done set to true.
                total += if (bytesRead != -1L) bytesRead else 0
                listener.update(total, body.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }

    interface ProgressListener {
        fun update(bytesRead: Long, totalLength: Long, done: Boolean)
    }
}
