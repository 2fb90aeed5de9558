package com.taobao.orange;

import android.content.Context;

import com.taobao.orange.candidate.VersionCompare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Alibaba Orange's OrangeConfig (the config centre client; the SDK is not served).
 * An in-memory store per namespace; no server is reached. Whoever owns the store (a local file
 * reader, a test) publishes a namespace with {@link #update}, as the config server would push it.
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
    }

    public void addCandidate(OCandidate candidate) {
        candidates.put(candidate.key, candidate);
    }

    public void setUserId(String userId) {
        addCandidate(new OCandidate("user_id", userId));
    }

    /** Publishes a namespace: its key-value configs and/or custom content, under a condition (null: everyone). */
    public void update(String namespace, Map<String, String> configs, String content, String condition) {
        published.put(namespace, new Release(configs, content, condition));
        apply(namespace);
    }

    public void forceCheckUpdate() {
        for (String namespace : published.keySet()) {
            apply(namespace);
        }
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
