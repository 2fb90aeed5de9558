/*
 * Keeps, for each host model, a primary and a standby gateway URL, plus a flag that picks between
 * them. Host adapters ask getDomain for the current URL, and switchDomain moves a model to its
 * standby at most once, and only while HostManager's environment is "online". One shared instance
 * holds this state; it is created when the nested Singleton class is first loaded.
 */
package com.cyvonex.app.playback.net.common;

import com.cyvonex.libs.vkhostutil.HostManager;

import java.util.HashMap;
import java.util.Map;

public class DomainManager {
    public static final String GATEWAY_ONLINE = "https://api-classroom.example/";
    public static final String GATEWAY_ONLINESTAND = "https://api-classroom-standby.example/";
    private static final String ONLINE = "online";

    Map<String, String> domainsStands = new HashMap<>();
    Map<String, String> domains = new HashMap<>();
    /**
     * Flag per model: true makes getDomain return the standby URL. It starts false for both
     * registered models.
     */
    Map<String, Boolean> isStands = new HashMap<>();

    /**
     * domains holds the primary gateway and domainsStands the standby one. Until switchDomain
     * runs, getDomain returns the primary URL for both models.
     */
    private DomainManager(){

        domainsStands.put(PlaybackHost.model,GATEWAY_ONLINESTAND);
        domains.put(PlaybackHost.model,GATEWAY_ONLINE);

        domainsStands.put(PBNoncordHost.model,GATEWAY_ONLINESTAND);
        domains.put(PBNoncordHost.model,GATEWAY_ONLINE);

        isStands.put(PlaybackHost.model,false);
        isStands.put(PBNoncordHost.model,false);
    }

    public static class Singleton{
        static DomainManager instance = new DomainManager();
    }
    public static DomainManager getInstance(){
        return Singleton.instance;
    }

    /**
     * Returns true only on the call that actually moves the model to standby. It returns false
     * when not online, when no standby URL exists, or when the model has already switched.
     */
    public boolean switchDomain(String model){
        if(!HostManager.getInstance().getEnv().equals(ONLINE)){
            return false;
        }
        if(isEmpty(domainsStands.get(model))){
            return false;
        }

        // The flag is never set back to false, so a switched model stays on standby for the life
        // of the instance.
        if(!isStands.get(model)){
            isStands.put(model,true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects one of the two models registered in the constructor; any other name has no entry in
     * isStands.
     */
    public String getDomain(String model){
        Boolean hasStand = isStands.get(model);
        if(hasStand){
            return domainsStands.get(model);
        } else {
            return domains.get(model);
        }
    }

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
}
