package me.lanvitia.lib.network.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HostSelectionInterceptor 用于域名切换, 可以在初始化后动态切换
 */
public class HostSelectionInterceptor implements Interceptor{

    /**
     * Rules are added while requests run on other threads, so the map is a concurrent one and a
     * request reads its rule with a single get.
     */
    private volatile Map<String, String> switchRules = new ConcurrentHashMap<>();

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
            String targetHost = switchRules.get(originHost);
            if (targetHost != null){

                HttpUrl newUrl = request.url().newBuilder().host(targetHost).build();

                request = request.newBuilder().url(newUrl).build();
            }
        }

        return chain.proceed(request);
    }
}
