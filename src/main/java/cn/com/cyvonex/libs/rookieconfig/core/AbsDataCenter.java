/*
 * Storage hooks for one kind of channel traffic: a record is made on send and updated on the send
 * result, the response and pushed data. DataDispatcher calls contains to find which center owns a
 * dataId.
 */
package cn.com.cyvonex.libs.rookieconfig.core;

import com.taobao.accs.base.TaoBaseService;

public abstract class AbsDataCenter<T> {
    protected abstract T insertWhenSend(String dataId);

    /**
     * 发送之后回调
     */
    protected abstract void updateAfterSend(String dataId, int code);

    protected abstract void updateWhenResponse(String dataId, int code, byte[] response);

    protected abstract void updateWhenReceiveDownData(String serviceId, String userId, String dataId, byte[] response, TaoBaseService.ExtraInfo extraInfo);

    /**
     * dataId 是否存在
     */
    protected abstract boolean contains(String dataId);

}
