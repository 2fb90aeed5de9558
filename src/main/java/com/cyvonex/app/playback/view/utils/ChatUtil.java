/*
 * Static helpers for chat text: one tells whether a message contains any phrase from a fixed list,
 * and the other caps message length at 256 characters.
 */
package com.cyvonex.app.playback.view.utils;

import android.text.TextUtils;

/**
 * 该类主要用于处理聊天过程中节次操作,包含:
 *      1.给定字符串是否包含需过滤的字符串?
 *      2.当前内容长度is ok ?
 */
public class ChatUtil {
    //聊天信息最大长度
    private static final int CHAT_CONTENT_MAX = 256;

    //需要过滤字符串
    private static final String[] IGNORE_CONTENT_LIST = {
            "Your student is currently taking class via our mobile app. They can receive messages but can not reply to you",
            "Your student is current taking classes via our mobile app so they won't be able to use the classroom chat function at this time"
    };

    /**
     * Matching is by substring, so a message that merely includes a listed phrase also returns
     * true; empty or null input returns false.
     */
    public static boolean checkIgnore(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        for (String ignoreContent : IGNORE_CONTENT_LIST) {
            if (content.contains(ignoreContent)) {
                return true;
            }
        }

        return false;
    }


    public static String changeLessContent(String content) {
        // Longer text is cut to 256 characters plus "...", so a 300-character message comes back
        // 259 long; null passes through unchanged.
        if (!TextUtils.isEmpty(content) && content.length() > CHAT_CONTENT_MAX) {
            return content.substring(0, CHAT_CONTENT_MAX) + "...";
        }
        return content;
    }


}
