package com.cyvonex.management.base;

import com.fenbevia.risk.sdkv2.SDKEntryv2;
import com.cyvonex.management.util.ManagementConstants;
import com.cyvonex.management.util.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs every request: VK-FPS (device fingerprint), VK-CFLAG and
 * VK-SIGN = sign(method + URI + "VK-FPS" + fps + "VK-CFLAG" + cflag), as the security bridge does.
 */
public class SecurityIntercept implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // signed as sent: no session yet is an empty VK-FPS
        String fps = SDKEntryv2.INSTANCE().getDFPS() == null ? "" : SDKEntryv2.INSTANCE().getDFPS();
        String cflag = String.valueOf(SDKEntryv2.INSTANCE().getCFlag(true));
        // Only the encoded path is signed, not host or query; GET on /a with fps "x" and cflag "1"
        // signs "GET/a" + VK_FPS + "x" + VK_CFLAG + "1".
        String origin = request.method() + request.url().encodedPath()
                + ManagementConstants.VK_FPS + fps + ManagementConstants.VK_CFLAG + cflag;
        // The headers carry the same fps and cflag that were signed, so the receiver can rebuild
        // the string.
        return chain.proceed(request.newBuilder()
                .header(ManagementConstants.VK_FPS, fps)
                .header(ManagementConstants.VK_CFLAG, cflag)
                .header(ManagementConstants.VK_SIGN, Utils.getSign(origin))
                .build());
    }
}
