package com.taobao.accs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.accs.base.TaoBaseService;
import com.taobao.accs.utl.ALog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Alibaba ACCS's ACCSClient (the long-link channel client; the SDK is not served).
 * There is no long link: the channel's traffic goes over plain HTTP on a network thread, and its
 * callbacks reach the IAppReceiver and the TaoBaseService named by IAppReceiver.getService on the
 * main thread, where the SDK's services receive them. Binds succeed locally (code 200).
 * sendData/sendPushResponse POST the data to http://&lt;request host or inapp host&gt;/&lt;serviceId&gt;
 * (onSendData: 200, the HTTP status, or 502 when unreachable); a non-empty reply comes back down
 * as onData. sendRequest plays the server's API gateway: the data is a JSON HTTP request
 * {url, method, headers, params, bodyBytes}, performed as is, and answered by onResponse with
 * {status, headers, body} (code 200), or code 502 when it could not be performed.
 */
public class ACCSClient {

    private static final Map<String, ACCSClient> CLIENTS = new ConcurrentHashMap<>();
    private static int environment;

    private final AccsClientConfig config;
    private final OkHttpClient http = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
    private final ExecutorService network = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "accs-network");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, TaoBaseService> services = new HashMap<>();
    private IAppReceiver receiver;
    private String userId;

    private ACCSClient(AccsClientConfig config) {
        this.config = config;
    }

    public static void setEnvironment(Context context, int env) {
        environment = env;
    }

    public static void init(Context context, AccsClientConfig config) {
        CLIENTS.put(config.tag, new ACCSClient(config));
    }

    public static ACCSClient getAccsClient(String tag) throws AccsException {
        ACCSClient client = CLIENTS.get(tag);
        if (client == null) {
            throw new AccsException("ACCSClient " + tag + " not initialised (env " + environment + ")");
        }
        return client;
    }

    public void bindApp(String channelId, IAppReceiver receiver) {
        this.receiver = receiver;
        main.post(() -> receiver.onBindApp(200));
    }

    public void bindUser(String userId) {
        this.userId = userId;
        main.post(() -> receiver.onBindUser(userId, 200));
    }

    public void unbindUser() {
        userId = null;
        main.post(() -> receiver.onUnbindUser(200));
    }

    public void bindService(String serviceId) {
        main.post(() -> {
            TaoBaseService service = service(serviceId);
            if (service != null) {
                service.onBind(serviceId, 200, new TaoBaseService.ExtraInfo());
            }
        });
    }

    public void unbindService(String serviceId) {
        main.post(() -> {
            TaoBaseService service = service(serviceId);
            if (service != null) {
                service.onUnbind(serviceId, 200, new TaoBaseService.ExtraInfo());
            }
        });
    }

    public String sendData(ACCSManager.AccsRequest request) {
        String dataId = dataId(request);
        String host = request.host != null ? request.host.toString() : "http://" + config.inappHost;
        Request post = new Request.Builder().url(host.replaceAll("/$", "") + "/" + request.serviceId)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), request.data)).build();
        ALog.d("ACCSClient", "sendData " + dataId + " -> " + post.url());
        network.execute(() -> {
            int code;
            byte[] down = null;
            try (Response response = http.newCall(post).execute()) {
                code = response.isSuccessful() ? 200 : response.code();
                down = response.isSuccessful() ? response.body().bytes() : null;
            } catch (IOException e) {
                code = 502;
            }
            int sendCode = code;
            byte[] downData = down;
            main.post(() -> {
                TaoBaseService service = service(request.serviceId);
                TaoBaseService.ExtraInfo extraInfo = new TaoBaseService.ExtraInfo();
                if (service != null) {
                    service.onSendData(request.serviceId, dataId, sendCode, extraInfo);
                } else {
                    receiver.onSendData(dataId, sendCode);
                }
                if (downData != null && downData.length > 0) {
                    if (service != null) {
                        service.onData(request.serviceId, userId, dataId, downData, extraInfo);
                    } else {
                        receiver.onData(userId, dataId, downData);
                    }
                }
            });
        });
        return dataId;
    }

    public String sendPushResponse(ACCSManager.AccsRequest request, TaoBaseService.ExtraInfo extraInfo) {
        return sendData(request);
    }

    public String sendRequest(ACCSManager.AccsRequest request) {
        String dataId = dataId(request);
        ALog.d("ACCSClient", "sendRequest " + dataId);
        network.execute(() -> {
            byte[] answer = null;
            try {
                answer = perform(new JSONObject(new String(request.data, "UTF-8")));
            } catch (IOException | JSONException | RuntimeException e) {
                ALog.d("ACCSClient", "request " + dataId + " failed: " + e);
            }
            byte[] response = answer;
            main.post(() -> {
                TaoBaseService service = service(request.serviceId);
                if (service != null) {
                    service.onResponse(request.serviceId, dataId, response != null ? 200 : 502, response, new TaoBaseService.ExtraInfo());
                }
            });
        });
        return dataId;
    }

    private byte[] perform(JSONObject q) throws IOException, JSONException {
        JSONObject headers = q.optJSONObject("headers");
        JSONObject params = q.optJSONObject("params");
        JSONArray bytes = q.optJSONArray("bodyBytes");
        RequestBody body = null;
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String key = it.next();
                form.add(key, params.getString(key));
            }
            body = form.build();
        } else if (bytes != null) {
            byte[] data = new byte[bytes.length()];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) bytes.getInt(i);
            }
            body = RequestBody.create(null, data);
        }
        Request.Builder builder = new Request.Builder().url(q.getString("url")).method(q.getString("method"), body);
        if (headers != null) {
            for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                String name = it.next();
                builder.header(name, headers.getString(name));
            }
        }
        try (Response response = http.newCall(builder.build()).execute()) {
            JSONObject answerHeaders = new JSONObject();
            for (String name : response.headers().names()) {
                answerHeaders.put(name, response.header(name));
            }
            return new JSONObject().put("status", response.code()).put("headers", answerHeaders)
                    .put("body", response.body().string()).toString().getBytes("UTF-8");
        }
    }

    private static String dataId(ACCSManager.AccsRequest request) {
        return TextUtils.isEmpty(request.dataId) ? String.valueOf(System.nanoTime()) : request.dataId;
    }

    /** The service object for a serviceId, made once from the class name the receiver gives. */
    private TaoBaseService service(String serviceId) {
        if (!services.containsKey(serviceId)) {
            TaoBaseService service = null;
            String name = receiver == null ? null : receiver.getService(serviceId);
            try {
                service = TextUtils.isEmpty(name) ? null : (TaoBaseService) Class.forName(name).newInstance();
            } catch (ReflectiveOperationException e) {
                ALog.d("ACCSClient", "no service " + name + ": " + e);
            }
            services.put(serviceId, service);
        }
        return services.get(serviceId);
    }
}
