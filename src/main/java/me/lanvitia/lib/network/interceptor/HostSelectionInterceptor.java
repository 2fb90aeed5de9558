package me.lanvitia.lib.network.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HostSelectionInterceptor 用于域名切换, 可以在初始化后动态切换
 */
public class HostSelectionInterceptor implements Interceptor{

    /**
     * Writes replace entries in a plain HashMap, so adding rules while requests run is not atomic;
     * volatile only covers replacing the whole map.
     */
    private volatile Map<String, String> switchRules = new HashMap<>();

    public void addRule(String originHost, String host){
        if (switchRules.containsKey(originHost)){
            switchRules.remove(originHost);
        }
        switchRules.put(originHost, host);
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Only an exact host match is rewritten; scheme, port, path and query stay as they are.
        if (!switchRules.isEmpty()){
            String originHost = request.url().host();
            if (switchRules.containsKey(originHost)){
                String targetHost = switchRules.get(originHost);

                HttpUrl newUrl = request.url().newBuilder().host(targetHost).build();

                request = request.newBuilder().url(newUrl).build();
            }
        }

        return chain.proceed(request);
    }
}
