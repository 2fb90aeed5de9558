/*
 * Builds two new string maps from device and app details read through SystemUtils: sixteen request
 * parameters, and three request headers carrying the device id, IP address and user agent. Each
 * call returns a fresh HashMap, so a caller can add entries without changing what later calls
 * return.
 */
package com.cyvonex.app.playback.net.common;

import android.content.Context;

import com.cyvonex.app.playback.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    public static Map<String,String> getCommmonParams(Context context){
        Map<String, String> map = new HashMap<>();
        map.put("uid",SystemUtils.getUID(context));
        map.put("app",SystemUtils.getApp());
        map.put("tn",SystemUtils.getTn(context));
        map.put("vn", SystemUtils.getVN(context));
        map.put("vc",SystemUtils.getVC(context));
        map.put("os",SystemUtils.getOS());
        map.put("ovn",SystemUtils.getOVN());
        map.put("ovc",SystemUtils.getOVC());
        map.put("mod",SystemUtils.getMod());
        map.put("man",SystemUtils.getMan());
        map.put("dis",SystemUtils.getDis(context));
        map.put("den",SystemUtils.getDen(context));
        map.put("net",SystemUtils.getNet(context));
        map.put("apn",SystemUtils.getApn(context));
        map.put("svn",SystemUtils.getSVN());
        map.put("svc",SystemUtils.getSVC());
        return map;
    }

    public static Map<String,String> getCommmonHeader(Context context){
        Map<String, String> map = new HashMap<>();
        map.put("X-Request-ID",SystemUtils.getDeviceId(context));
        map.put("X-CLIENT-IP",SystemUtils.getIpAddressString());
        map.put("X-CLIENT-UA",SystemUtils.getUserAgent(context));
        return map;
    }
}
