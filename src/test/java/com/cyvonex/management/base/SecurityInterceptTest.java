package com.cyvonex.management.base;

import com.cyvonex.management.AppTestCase;
import com.cyvonex.management.model.bean.User;
import com.cyvonex.management.model.repository.LoginRepository;
import com.cyvonex.management.util.Utils;
import com.fenbevia.risk.sdkv2.SDKEntryv2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SecurityInterceptTest extends AppTestCase {

    @Test
    public void serviceFactoryRequestCarriesTheThreeHeaders() throws Exception {
        // checkIsLogin answers code 0 with a user, so the subscriber receives a User and the wait
        // can end.
        answers.put("/sso/sso/external/checkIsLogin", json("{\"code\":0,\"data\":{\"id\":42,\"username\":\"amy\"}}"));
        app();
        // the session the risk SDK keeps from its server (see SDKEntryv2Test)
        SDKEntryv2.INSTANCE().setDeviceFingerprintSession("dfps-9");
        User[] user = new User[1];
        LoginRepository.INSTANCE.checkLogin("t-42").subscribe(it -> user[0] = it);
        waitFor(() -> user[0] != null);

        RecordedRequest check = server.takeRequest();
        // Other requests, such as start-up calls, may reach the server first. takeRequest blocks
        // until the next one arrives, so this waits if checkIsLogin never comes.
        while (!check.getPath().startsWith("/sso/sso/external/checkIsLogin")) {
            check = server.takeRequest();
        }
        assertEquals("dfps-9", check.getHeader("VK-FPS"));
        String cflag = check.getHeader("VK-CFLAG");
        // The flag is exactly six digits.
        assertTrue(cflag.matches("[0-9]{6}"));
        // The signed text is the method, the path, then each header name and its value in order,
        // with no separators. For example:
        // GET/sso/sso/external/checkIsLoginVK-FPSdfps-9VK-CFLAG123456.
        assertEquals(Utils.getSign("GET/sso/sso/external/checkIsLoginVK-FPSdfps-9VK-CFLAG" + cflag), check.getHeader("VK-SIGN"));
    }
}
