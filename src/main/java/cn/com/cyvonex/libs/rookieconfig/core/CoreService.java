/*
 * Handles service-level channel callbacks. A successful bind of "laf_dev" (code 200) turns
 * HttpEngine on and a successful unbind turns it off. Pushed data, responses and send results go
 * on unchanged to DataDispatcher, which routes them by dataId. The service id test ignores case,
 * and other codes leave the enable flag as it was.
 */
package cn.com.cyvonex.libs.rookieconfig.core;

import cn.com.cyvonex.libs.rookieconfig.RLog;

import com.taobao.accs.base.TaoBaseService;

/**
 * Accs service 承接下发与上行到服务端的能力
 */
public final class CoreService extends BaseVKChannelService {

    /**
     * 绑定service 回调
     */
    @Override
    public void onBind(String serviceId, int errorCode, ExtraInfo extraInfo) {
        super.onBind(serviceId, errorCode, extraInfo);
        RLog.e("core service bind errorcode " + errorCode + " serviceId:" + serviceId);
        if (serviceId.equalsIgnoreCase("laf_dev")
                && errorCode == 200) {
            //可以开启io
            HttpEngine.getInstance().setEnable(true);
        }
    }

    @Override
    public void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo) {
        super.onUnbind(serviceId, errorCode, extraInfo);
        if (serviceId.equalsIgnoreCase("laf_dev") && errorCode == 200) {
            HttpEngine.getInstance().setEnable(false);
        }
    }

    @Override
    public void onData(String serviceId, String userId, String dataId, byte[] response, ExtraInfo extraInfo) {
        super.onData(serviceId, userId, dataId, response, extraInfo);
        // Routed by dataId only; when no registered center claims it, the data falls to
        // GarbageDataCenter and is dropped.
        DataDispatcher.getInstance().dispatch(serviceId, userId, dataId, response, extraInfo);
    }

    /**
     * @param serviceId 服务名称
     * @param dataId    数据Id
     * @param errorCode 错误码
     * @param response  返回值
     * @param extraInfo 扩展信息
     */
    @Override
    public void onResponse(String serviceId, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo) {
        super.onResponse(serviceId, dataId, errorCode, response, extraInfo);
        DataDispatcher.getInstance().dispatchResponse(serviceId, dataId, errorCode, response, extraInfo);
    }

    @Override
    public void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo) {
        super.onSendData(serviceId, dataId, errorCode, extraInfo);
        // The send result reaches the center's updateAfterSend along with the code, so a center
        // can record whether the upload went out.
        DataDispatcher.getInstance().dispatchSendData(serviceId, dataId, errorCode, extraInfo);
    }

}
