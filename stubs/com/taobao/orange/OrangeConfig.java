package com.taobao.orange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.orange.candidate.VersionCompare;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Alibaba Orange's OrangeConfig (the config centre client; the SDK is not served).
 * An in-memory store per namespace (empty at init), filled from the config host (OConfig's dcHost)
 * with the stand-in's own protocol: init (the first fetch) and forceCheckUpdate send, off the main
 * thread, {@code GET https://<dcHost>/orange/configs?appKey=<appKey>&appVersion=<appVersion>}; the
 * host answers a JSON object with one member per namespace,
 * {@code {"<namespace>": {"configs": {"<key>": "<value>", ...}, "content": "<custom content>",
 * "condition": "<grey-release condition>"}, ...}} (each part optional). The namespaces of an answer
 * are published together on the main thread ({@link #update}); a failed or empty answer, and the
 * namespaces it does not name, keep what the store holds.
 * A release takes effect only while its grey-release condition matches the client's candidates:
 * terms "key op value" joined by '&amp;' (op: = != &gt; &gt;= &lt; &lt;= ~ !~), each judged by the
 * candidate of that key with its compare class. Built-in candidates: app_ver (from init) and
 * user_id (from setUserId). When the release in effect for a namespace changes, its listeners are
 * told; forceCheckUpdate judges every release again.
 */
public class OrangeConfig {

    private static final OrangeConfig INSTANCE = new OrangeConfig();
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*(!=|>=|<=|!~|=|>|<|~)\\s*(.*?)\\s*");

    private final Map<String, Release> published = new ConcurrentHashMap<>();
    private final Map<String, Release> applied = new ConcurrentHashMap<>();
    private final Map<String, List<OConfigListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, OCandidate> candidates = new ConcurrentHashMap<>();
    private OConfig config;

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OConfig config) {
        this.config = config;
        addCandidate(new OCandidate("app_ver", config.appVersion, VersionCompare.class));
        published.clear();
        applied.clear();
        fetch();
    }

    public void addCandidate(OCandidate candidate) {
        candidates.put(candidate.key, candidate);
    }

    public void setUserId(String userId) {
        addCandidate(new OCandidate("user_id", userId));
    }

    /** Publishes a namespace: its key-value configs and/or custom content, under a condition (null: everyone). */
    private void update(String namespace, Map<String, String> configs, String content, String condition) {
        published.put(namespace, new Release(configs, content, condition));
        apply(namespace);
    }

    public void forceCheckUpdate() {
        for (String namespace : published.keySet()) {
            apply(namespace);
        }
        fetch();
    }

    /** Asks the config host for the app's namespaces and publishes its answer on the main thread. */
    private void fetch() {
        if (config == null) {
            return;
        }
        HttpUrl url = new HttpUrl.Builder().scheme("https").host(config.dcHost).addPathSegments("orange/configs")
                .addQueryParameter("appKey", config.appKey).addQueryParameter("appVersion", config.appVersion).build();
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, Release> releases = new LinkedHashMap<>();
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        return;
                    }
                    JSONObject namespaces = new JSONObject(answer.body().string());
                    for (Iterator<String> it = namespaces.keys(); it.hasNext(); ) {
                        String namespace = it.next();
                        JSONObject release = namespaces.getJSONObject(namespace);
                        releases.put(namespace, new Release(map(release.optJSONObject("configs")),
                                text(release, "content"), text(release, "condition")));
                    }
                } catch (JSONException e) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (Map.Entry<String, Release> release : releases.entrySet()) {
                        Release r = release.getValue();
                        update(release.getKey(), r.configs, r.content, r.condition);
                    }
                });
            }
        });
    }

    private static Map<String, String> map(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.getString(key));
        }
        return map;
    }

    private static String text(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name);
    }

    public String getConfig(String namespace, String key, String defaultValue) {
        Release release = applied.get(namespace);
        String value = release == null || release.configs == null ? null : release.configs.get(key);
        return value == null ? defaultValue : value;
    }

    public Map<String, String> getConfigs(String namespace) {
        Release release = applied.get(namespace);
        return release == null || release.configs == null ? null : new HashMap<>(release.configs);
    }

    public String getCustomConfig(String namespace, String defaultValue) {
        Release release = applied.get(namespace);
        return release == null || release.content == null ? defaultValue : release.content;
    }

    public void registerListener(String[] namespaces, OConfigListener listener) {
        for (String namespace : namespaces) {
            List<OConfigListener> list = listeners.get(namespace);
            if (list == null) {
                listeners.put(namespace, list = new CopyOnWriteArrayList<>());
            }
            list.add(listener);
        }
    }

    public void unregisterListener(String[] namespaces, OConfigListener listener) {
        for (String namespace : namespaces) {
            List<OConfigListener> list = listeners.get(namespace);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public void unregisterListener(String[] namespaces) {
        for (String namespace : namespaces) {
            listeners.remove(namespace);
        }
    }

    private void apply(String namespace) {
        Release release = published.get(namespace);
        Release before = matches(release.condition) ? applied.put(namespace, release) : applied.remove(namespace);
        if (before == applied.get(namespace) || listeners.get(namespace) == null) {
            return;
        }
        for (OConfigListener listener : listeners.get(namespace)) {
            Map<String, String> args = new HashMap<>();
            args.put("fromCache", "false");
            listener.onConfigUpdate(namespace, args);
        }
    }

    private boolean matches(String condition) {
        if (condition == null || condition.isEmpty()) {
            return true;
        }
        for (String term : condition.split("&")) {
            Matcher m = TERM.matcher(term);
            OCandidate candidate = m.matches() ? candidates.get(m.group(1)) : null;
            if (candidate == null || !candidate.matches(m.group(2), m.group(3))) {
                return false;
            }
        }
        return true;
    }

    private static final class Release {
        final Map<String, String> configs;
        final String content;
        final String condition;

        Release(Map<String, String> configs, String content, String condition) {
            this.configs = configs == null ? null : new HashMap<>(configs);
            this.content = content;
            this.condition = condition;
        }
    }
}
