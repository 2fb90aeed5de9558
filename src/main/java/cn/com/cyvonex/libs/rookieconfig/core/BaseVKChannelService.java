/*
 * Gives no-op bodies to all five channel callbacks, so a subclass overrides only the ones it
 * needs; CoreService calls these super methods first, and they do nothing.
 */
package cn.com.cyvonex.libs.rookieconfig.core;

import com.taobao.accs.base.TaoBaseService;

/**
 * accs service 基类
 */
public abstract class BaseVKChannelService extends TaoBaseService {

    @Override
    public void onData(String serviceId, String userId, String dataId, byte[] response, ExtraInfo extraInfo) {

    }

    @Override
    public void onBind(String serviceId, int errorCode, ExtraInfo extraInfo) {

    }

    @Override
    public void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo) {

    }

    @Override
    public void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo) {

    }

    @Override
    public void onResponse(String serviceId, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo) {

    }

}
