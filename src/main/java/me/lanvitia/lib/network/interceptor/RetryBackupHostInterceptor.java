/*
 * Sends requests aimed at the first configured host to each host in the list in turn until one of
 * them answers. Requests for any other host pass through unchanged. Only a thrown exception moves
 * on to the next host. A returned response, even an error status, is used as is, and only the last
 * host's exception reaches the caller.
 */
package me.lanvitia.lib.network.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryBackupHostInterceptor implements Interceptor{

    private String[] backupHosts;

    public RetryBackupHostInterceptor(String[] backupHosts){
        this.backupHosts = backupHosts;
        // Index 0 must exist because intercept compares every request's host against it.
        if (backupHosts.length==0){
            throw new IllegalArgumentException("backupHosts must include host of baseUrl");
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String originHost = request.url().host();

        if (!originHost.equals(backupHosts[0])){
            return chain.proceed(request);
        }

        // With hosts {a, b}, a request to a first tries a; if that throws, b is tried, and if b
        // also throws, b's exception propagates.
        for (int i=0;i<backupHosts.length;i++){
            HttpUrl newUrl = request.url().newBuilder().host(backupHosts[i]).build();
            Request newRequest = request.newBuilder().url(newUrl).build();
            try {
                return chain.proceed(newRequest);
            }catch (Exception e){
                if (i==backupHosts.length-1){
                    throw e;
                }
            }
        }

        return chain.proceed(request);
    }
}
