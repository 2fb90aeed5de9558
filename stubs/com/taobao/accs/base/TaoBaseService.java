package com.taobao.accs.base;

import java.util.Map;

/**
 * Stand-in for Alibaba ACCS's TaoBaseService (a Service in the SDK): the callbacks of one ACCS
 * service, made by ACCSClient from its class name and called on the main thread.
 */
public abstract class TaoBaseService {

    public abstract void onData(String serviceId, String userId, String dataId, byte[] data, ExtraInfo extraInfo);

    public abstract void onBind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo);

    public abstract void onResponse(String serviceId, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo);

    public static class ExtraInfo {
        public Map<ExtHeaderType, String> extHeader;
        public Map<Integer, String> oriExtHeader;
        public String fromPackage;
        public String fromHost;
        public int connType;
    }

    public enum ExtHeaderType {
        TYPE_BUSINESS,
        TYPE_SID,
        TYPE_USERID,
        TYPE_COOKIE,
        TYPE_TAG,
        TYPE_STATUS,
        TYPE_DELAY,
        TYPE_EXPIRE,
        TYPE_LOCATION,
        TYPE_UNIT,
        TYPE_NEED_BUSINESS_ACK
    }
}
