package com.fenbevia.risk.sdkv2;

import android.app.Application;

import com.fenbevia.risk.CollectManager;
import com.fenbevia.risk.api.Retrofit2Entry;
import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.configure.ConfigureManager;
import com.fenbevia.risk.sdkv2.interfaces.DefaultCollectCallback;
import com.fenbevia.risk.sdkv2.listener.ActivityLifeCycleListener;
import com.fenbevia.risk.sdkv2.listener.UncaughtExceptionListener;
import com.fenbevia.risk.security.SecurityManager;
import com.fenbevia.risk.verify.AesUtils;

import java.util.Random;

/**
 * Entry of the risk SDK: sets up and starts its parts, keeps the device fingerprint session, and
 * encodes texts and flags for the pages and the server.
 */
public class SDKEntryv2 {
    /**
     * Created on the first INSTANCE call and kept for the life of the process.
     */
    private static SDKEntryv2 sdkEntryv2;
    private String deviceFingerprintSession;
    private AesUtils aesUtils = new AesUtils.Builder().setCustomKey("AES_KEY_PLACEHOLDER").build();

    private SDKEntryv2() {
    }

    public static SDKEntryv2 INSTANCE() {
        if (sdkEntryv2 == null) {
            sdkEntryv2 = new SDKEntryv2();
        }
        return sdkEntryv2;
    }

    /**
     * The steps run in this order. An exception from one step stops every later step and reaches
     * the caller.
     */
    public void initializer(Application application) throws Exception {
        Retrofit2Entry.INSTANCE(application).initializer();
        CacheManager.INSTANCE(application).initializer();
        ConfigureManager.INSTANCE(application).initializer();
        ConfigureManager.INSTANCE(application).start();
        CollectManager.INSTANCE(application).initializer();
        CollectManager.INSTANCE(application).collect(new DefaultCollectCallback(application));
        SecurityManager.INSTANCE(application).initializer();
        SecurityManager.INSTANCE(application).start();
        ActivityLifeCycleListener.INSTANCE(application).register(application);
        UncaughtExceptionListener.INSTANCE().register();
    }

    /**
     * Returns null on any encryption failure rather than throwing, so callers must handle null.
     */
    public String encode(String plain) {
        try {
            return aesUtils.encrypt(plain);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * Returns null when the text cannot be decrypted, for example text this class did not encode.
     */
    public String decode(String encoded) {
        try {
            return aesUtils.decrypt(encoded);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    public String getDFPS() {
        return deviceFingerprintSession;
    }

    public void setDeviceFingerprintSession(String session) {
        this.deviceFingerprintSession = session;
    }

    /**
     * A random six-digit number whose digit sum is odd for true and even for false.
     */
    public long getCFlag(boolean flag) {
        // Always six digits, from 100000 to 999999.
        long cflag = 100000 + new Random().nextInt(900000);
        // Changing only the last digit by one flips the parity of the digit sum. A 9 steps down so
        // no carry reaches the other digits. For example, 123456 (sum 21, odd) becomes 123457 (sum
        // 22) for false, and 100009 (sum 10) becomes 100008 (sum 9) for true. Both ends stay six
        // digits: 999999 goes to 999998 and 100000 to 100001.
        if ((digitSum(cflag) % 2 == 1) != flag) {
            cflag += cflag % 10 == 9 ? -1 : 1;
        }
        return cflag;
    }

    public boolean getCFlagBooleanValue(String cflag) {
        // Throws NumberFormatException for text that is not a number. A zero or negative value has
        // digit sum 0 and reads as false.
        return digitSum(Long.parseLong(cflag)) % 2 == 1;
    }

    private static long digitSum(long value) {
        long sum = 0;
        // Returns 0 for zero and for negative values.
        for (; value > 0; value /= 10) {
            sum += value % 10;
        }
        return sum;
    }
}
