package com.cyvonex.management.hybrid.bridge;

import android.app.Activity;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.mmkv.MMKV;
import com.cyvonex.libs.hyper.HyperModule;
import com.cyvonex.libs.hyper.Param;
import com.cyvonex.libs.hyper.webview.ResponseBody;
import com.cyvonex.management.model.api.PushApi;
import com.cyvonex.management.model.repository.PushRepository;
import com.cyvonex.management.model.request.BindDeviceRequest;
import com.cyvonex.management.ui.setting.FingerprintActivity;
import com.cyvonex.management.util.KVUtil;
import com.cyvonex.management.util.ManagementConstants;
import com.cyvonex.management.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * For Module
 * bridge name: login
 * for WebView
 */
@com.cyvonex.libs.hyper.Module(name = "login", forWebView = true, forWeex = false)
@Keep
public class LoginBridge extends HyperModule {

  /** The key the SSO token is stored under; "token_key" names it. */
  private static final String SSO_TOKEN = "sso_token";

  // {token: "xxx", userInfo: {id, roles: [...], ...}, role: "CC"|"LP" (optional), callback}
  @JSMethod
  public void login(@Param("token") String token, @Param("userInfo") Map<String, Object> userInfo,
                    @Param("role") String role, JSCallback callback) {
    // An Activity is required because later steps start and finish screens from it, though the 400
    // message names only token and userInfo.
    if (token == null || userInfo == null || !(getContext() instanceof Activity)) {
      callback.invoke(new ResponseBody(400, "token and userInfo are required", null));
      return;
    }
    MMKV kv = KVUtil.INSTANCE.getStorageKV();
    // TOKEN_KEY stores the name of the key that holds the token, so readers find the token through
    // it.
    kv.putString(ManagementConstants.TOKEN_KEY, SSO_TOKEN);
    kv.putString(SSO_TOKEN, token);
    kv.putString(ManagementConstants.USER_INFO, new JSONObject(userInfo).toString());
    kv.putBoolean(ManagementConstants.LOGIN_STATUS, true);
    // Removed first so a login without a role does not keep the previous user's role.
    kv.remove(ManagementConstants.USER_ROLE);
    if (role != null) {
      kv.putString(ManagementConstants.USER_ROLE, role);
    }
    Utils.registerSAProps();
    String userId = Utils.getUserId();
    // Binding needs a numeric id; a digits-only id beyond int range would still make parseInt
    // throw.
    if (!TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId)) {
      PushRepository.INSTANCE.bindDevice(PushApi.Companion.getTYPE_ACM(), new BindDeviceRequest(
              Integer.parseInt(userId), PushServiceFactory.getCloudPushService().getDeviceId()))
              .subscribe(response -> { }, Throwable::printStackTrace);
    }
    // The page is answered before this screen finishes or the next screen starts.
    callback.invoke(new ResponseBody(200, null));
    // the first login on this device (or the one after "forget gesture") offers the security setup
    if (kv.getBoolean(ManagementConstants.FIRST_LOGIN, true)) {
      // Cleared before the setup screen opens, so the setup is offered once per reset of this
      // flag.
      kv.putBoolean(ManagementConstants.FIRST_LOGIN, false);
      FingerprintActivity.startSet((Activity) getContext(), FingerprintActivity.TYPE_SET_AFTER_LOGIN);
      ((Activity) getContext()).finish();
    } else {
      Utils.startMain(getContext());
    }
  }

  // {callback}
  @JSMethod
  public void logout(JSCallback callback) {
    // Answered before the login screen starts.
    callback.invoke(new ResponseBody(200, null));
    if (getContext() instanceof Activity) {
      Utils.startLogin((Activity) getContext(), false);
    }
    // after LogoutMessage, whose receivers still read the user
    Utils.clearUserInfo();
  }
}
