package com.fenbevia.risk.sdkv2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Build;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvonex.management.Host;
import com.fenbevia.risk.api.Retrofit2Entry;
import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.collector.BluetoothCollector;
import com.fenbevia.risk.common.util.SharePreferenceUtil;
import com.fenbevia.risk.configure.ConfigureManager;
import com.fenbevia.risk.configure.apply.SelfAppCfg;
import com.fenbevia.risk.configure.apply.SignatureCfg;
import com.fenbevia.risk.sdkv2.interfaces.DefaultCollectCallback;
import com.fenbevia.risk.sdkv2.listener.ActivityLifeCycleListener;
import com.fenbevia.risk.sdkv2.listener.UncaughtExceptionListener;
import com.fenbevia.risk.verify.AesUtils;
import com.fenbevia.risk.verify.SignatureVerify;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The risk SDK as ManagementApplication starts it, against a local stand-in for the risk server:
 * the code's https requests for api.example reach it through the JVM's proxy selector (a CONNECT
 * tunnel), with a certificate made here and trusted through javax.net.ssl.trustStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SDKEntryv2Test {
    private static final String STORE_PASS = "changeit";

    private static final BlockingQueue<RecordedRequest> posts = new LinkedBlockingQueue<>();
    private static MockWebServer server;
    private static KeyStore keyStore;
    private Process mainProcess;
    private Application app;

    /**
     * One server for the class: the SDK's client is made once per process and keeps the proxy
     * selector it found then, so the class starts from a new client made while toServer is set.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        File store = File.createTempFile("risk", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "api", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=api.example", "-ext", "SAN=dns:api.example", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", STORE_PASS,
                "-keypass", STORE_PASS).inheritIO().start();
        assertEquals(0, keytool.waitFor());
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASS.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), true);
        server.setProtocolNegotiationEnabled(false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                if (request.getPath().endsWith("/configure/deadpoolv2_0001_080529114405")) {
                    return new MockResponse().setBody("{\"code\":0,\"signatureCfg\":[{\"blackUriList\":[\"/h5/pay\"],\"sn\":1}],\"selfAppCfg\":[]}");
                }
                posts.add(request);
                return new MockResponse().setBody("{\"code\":0,\"level\":1,\"session\":\"dfps-42\"}");
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Field entry = Retrofit2Entry.class.getDeclaredField("retrofit2Entry");
        entry.setAccessible(true);
        entry.set(null, null);
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        mainProcess = Host.mainProcess();
        posts.clear();
        Host.routeExampleHosts(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), server.getPort()));
    }

    @After
    public void tearDown() {
        Host.route(null);
        mainProcess.destroy();
    }

    private RecordedRequest post(String path) throws InterruptedException {
        for (RecordedRequest r; (r = posts.poll(30, TimeUnit.SECONDS)) != null; ) {
            if (r.getPath().equals("/api/v1/" + path)) {
                return r;
            }
        }
        throw new AssertionError("no POST to " + path);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void initCollectsDeviceDataPostsItEncodedAndKeepsTheSession() throws Exception {
        SDKEntryv2.INSTANCE().initializer(app);

        RecordedRequest newton = post("51e88f1842f5fd8b375a7a2c6dce6665");
        String body = newton.getBody().readUtf8();
        assertFalse(body.startsWith("{"));
        JSONObject data = JSON.parseObject(SDKEntryv2.INSTANCE().decode(body));
        for (String key : new String[]{"accessibilityInfo", "audioInfo", "batteryInfo", "bluetoothInfo"}) {
            assertTrue(key, data.containsKey(key));
        }
        await(() -> "dfps-42".equals(SDKEntryv2.INSTANCE().getDFPS()));
    }

    @Test
    public void theCrashRecordIsUploaded() throws Exception {
        File record = new File(SelfAppCfg.INSTANCE(app).dir_runtime, "record.dat");
        FileUtils.writeStringToFile(record, "2026-12-12,java.lang.IllegalStateException: boom\n", "utf-8");

        SDKEntryv2.INSTANCE().initializer(app);

        assertTrue(post("dcaa9fd4f23aaf0c29f540becf35b46f").getBody().readUtf8().contains("IllegalStateException: boom"));
        // once sent, the record is emptied and not sent again
        await(() -> {
            try {
                return !FileUtils.readFileToString(record, "utf-8").contains("boom");
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void securityChecksStoreTheirResultsInTheCache() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(keyStore.getCertificate("api").getEncoded())};
        SDKEntryv2.INSTANCE().initializer(app);

        JSONObject all = CacheManager.INSTANCE(app).getAll();
        assertEquals(false, all.get("vm"));
        assertTrue(all.get("tarce_pid") instanceof Integer);
        // traceTaskPid and debugPort each keep their own key
        assertTrue(all.get("tarce_task_pid") instanceof Integer);
        assertTrue(all.get("debug_port") instanceof Boolean);
        assertEquals(false, all.get("debug_connect"));
        assertEquals(false, all.get("isRunInVisualApp"));
        assertTrue(all.get("isMultiOpen") instanceof Boolean);
        assertEquals(false, all.get("signatureMatch"));
    }

    @Test
    public void lifecycleListenerTracksActivitiesAndTouches() throws Exception {
        SDKEntryv2.INSTANCE().initializer(app);
        ActivityLifeCycleListener listener = ActivityLifeCycleListener.INSTANCE(app);

        if (app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) == null) {
            ComponentName launcher = new ComponentName(app, "com.cyvonex.management.Launcher");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        }
        // the first activity is not the launcher: the app is started again from the launcher
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !launcher.equals(started.getComponent()));
        assertNotNull(started);
        assertTrue(first.isFinishing());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        FrameLayout content = new FrameLayout(controller.get());
        View button = new View(controller.get());
        final int[] ownTouches = {0};
        button.setOnTouchListener((v, e) -> ++ownTouches[0] > 0);
        content.addView(button);
        controller.get().setContentView(content);
        Activity second = controller.start().resume().get();
        assertEquals(second, listener.getTopActivity());
        assertEquals("android.app.Activity", CacheManager.INSTANCE(app).getAll().getJSONArray("activityInfo").getJSONObject(0).getString("name"));

        assertTrue(button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0)));
        assertEquals(1, ownTouches[0]);
        JSONObject touch = CacheManager.INSTANCE(app).getAll().getJSONArray("screenTouchInfo").getJSONObject(0);
        assertEquals(12f, touch.getFloatValue("x"), 0.01);

        // pausing gives the view its own listener back
        controller.pause();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0));
        assertEquals(2, ownTouches[0]);
        assertEquals(1, CacheManager.INSTANCE(app).getAll().getJSONArray("screenTouchInfo").size());
        controller.destroy();
        assertFalse(listener.getActivityStack().contains(second));
    }

    @Test
    public void h5SigningAnswersForAConfiguredPathOnly() throws Exception {
        SDKEntryv2.INSTANCE().initializer(app);
        await(() -> ((SignatureCfg) ConfigureManager.INSTANCE(app).getCfg(SignatureCfg.class)).sn == 1);

        Map<String, String> data = new HashMap<>();
        data.put("path", "/h5/pay/order?id=7");
        String[] signed = SignatureVerify.INSTANCE(app).gsch5(data);
        assertEquals(3, signed.length);
        assertEquals(9, signed[0].length());
        String ctx = new AesUtils.Builder().setCustomKey("AES_KEY_PLACEHOLDER").build().decrypt(signed[1]);
        assertTrue(ctx, ctx.contains("^com.cyvonex.management^android_h5/"));
        // the device part ends the context
        assertTrue(ctx, ctx.endsWith("^" + Build.DEVICE + "^" + Build.DEVICE + "_" + Build.DISPLAY + "_" + Build.MODEL + "_" + Build.PRODUCT + "_^"));
        assertEquals("", signed[2]);

        data.put("path", "/h5/home");
        assertNull(SignatureVerify.INSTANCE(app).gsch5(data));
    }

    @Test
    public void encodeDecodeAndCFlagRoundTrip() {
        SDKEntryv2 sdk = SDKEntryv2.INSTANCE();
        String text = "{\"VK-FPS\":\"dfps-42\",\"名字\":\"值\"}";
        String encoded = sdk.encode(text);
        assertFalse(encoded.equals(text));
        assertEquals(text, sdk.decode(encoded));

        for (int i = 0; i < 50; i++) {
            long yes = sdk.getCFlag(true);
            long no = sdk.getCFlag(false);
            assertEquals(6, String.valueOf(yes).length());
            assertEquals(6, String.valueOf(no).length());
            assertArrayEquals(new boolean[]{true, false},
                    new boolean[]{sdk.getCFlagBooleanValue(String.valueOf(yes)), sdk.getCFlagBooleanValue(String.valueOf(no))});
        }
    }

    @Test
    public void businessDataIsPostedNestedWithTheDeviceData() throws Exception {
        SDKEntryv2.INSTANCE().initializer(app);
        posts.clear();
        DefaultCollectCallback callback = new DefaultCollectCallback(app);
        HashMap<String, Object> business = new HashMap<>();
        business.put("orderId", "A-7");
        callback.addBusinessData(business);

        callback.onSuccess(CacheManager.INSTANCE(app).getAll());

        JSONObject data = JSON.parseObject(SDKEntryv2.INSTANCE().decode(post("51e88f1842f5fd8b375a7a2c6dce6665").getBody().readUtf8()));
        assertEquals("A-7", data.getJSONObject("bussinesData").getString("orderId"));
        assertTrue(data.containsKey("batteryInfo"));
    }

    @Test
    public void crashListenerHandsTheCrashToTheEarlierHandler() {
        final Throwable[] seen = new Throwable[1];
        Thread thread = Thread.currentThread();
        thread.setUncaughtExceptionHandler((t, e) -> seen[0] = e);
        try {
            UncaughtExceptionListener.INSTANCE().register();
            IllegalStateException boom = new IllegalStateException("boom");
            thread.getUncaughtExceptionHandler().uncaughtException(thread, boom);
            assertSame(boom, seen[0]);
        } finally {
            thread.setUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void bluetoothScanOnceKeepsDiscoveringAndAScanResultWithoutServiceUuidsConverts() {
        CacheManager.INSTANCE(app).initializer();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        SharePreferenceUtil.INSTANCE(app).putBoolValue("sp_bluetooth", "key_bluetoothScanOnce", true);
        BluetoothCollector collector = new BluetoothCollector(app);
        collector.start();
        assertTrue(adapter.isDiscovering());

        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setBluetoothClass(new BluetoothClass(0));
        ScanRecord flagsOnly = ScanRecord.parseFromBytes(new byte[]{2, 1, 6});
        assertEquals("null", collector.Convert(new ScanResult(device, flagsOnly, -60, 0)).serviceUuids);
    }

    @Test
    public void cacheKeepsAnOrgJsonObjectAsJsonAndGetObjectPosts() throws Exception {
        CacheManager.INSTANCE(app).initializer();
        CacheManager.INSTANCE(app).put("appInfo", new org.json.JSONObject("{\"name\":\"demo\"}"));
        assertEquals("demo", CacheManager.INSTANCE(app).get("appInfo").getString("name"));

        Retrofit2Entry.INSTANCE(app).initializer();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{}");
        assertEquals("POST", Retrofit2Entry.INSTANCE(app).getConfigureRestHelper().getObject(body).request().method());
    }

    @Test
    public void serviceProxiesHandOnTheServicesOwnException() throws Exception {
        RemoteException gone = new RemoteException("gone");
        Callable<Object> service = () -> {
            throw gone;
        };
        for (String handler : new String[]{"ActivityManageServiceProxy$IActivityManagerHandler", "PackageManageServiceProxy$IPackageManagerHandler"}) {
            Constructor<?> make = Class.forName("com.fenbevia.risk.sdkv2.proxy." + handler).getDeclaredConstructor(Object.class);
            make.setAccessible(true);
            Callable<?> proxy = (Callable<?>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Callable.class},
                    (InvocationHandler) make.newInstance(service));
            try {
                proxy.call();
                fail(handler);
            } catch (RemoteException e) {
                assertSame(gone, e);
            }
        }
    }
}
