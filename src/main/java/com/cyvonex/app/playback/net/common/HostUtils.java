/*
 * Registers both host adapters with HostManager and sets its environment from the ID stored by
 * DataManager, mapping an empty value or "default" to "online". It also tracks a one-time move to
 * the standby host. needRetry is true only while online and not yet switched, and swithAnotherHost
 * switches PlaybackHost and sets the local flag together.
 */
package com.cyvonex.app.playback.net.common;

import android.app.Application;

import com.cyvonex.app.playback.view.utils.DataManager;
import com.cyvonex.libs.vkhostutil.HostManager;

public class HostUtils {
    enum Host{
        ONLINE("online"),ANOTHER("onlineAnother")
        ;
        private String host;
        Host(String host){
            this.host = host;
        }
    };
    private static boolean hasStand=false;

    public static void init(Application application){
        HostManager.getInstance().registHosts(PlaybackHost.model,new PlaybackHost());
        HostManager.getInstance().registHosts(PBNoncordHost.model,new PBNoncordHost());

        setEnv(DataManager.getInstance(application).getCurrentID());
    }

    public static void setEnv(String env){
        // env must be non-null, since isEmpty is called on it directly.
        if(env.isEmpty()||env.equals("default")){//默认线上
            HostManager.getInstance().setEnv("online");
        }else {
            HostManager.getInstance().setEnv(env);
        }
    }

    /**
     * 是否是线上host
     */
    public static boolean isOnlineHost(){
        String env = HostManager.getInstance().getEnv();
        return env.equals(Host.ONLINE.host);
    }

    public static boolean needRetry(){
        return isOnlineHost()&&!hasStand;
    }

    public static void swithAnotherHost(){
        PlaybackHost.setStandOnlineHost();
        hasStand= true;
    }
}
