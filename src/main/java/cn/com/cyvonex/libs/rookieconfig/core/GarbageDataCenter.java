/*
 * Fallback sink for DataDispatcher: every hook does nothing and insertWhenSend returns null.
 * Because contains always answers false, the dispatcher's search skips it, and it is reached only
 * as the default when no registered center claims a dataId.
 */
package cn.com.cyvonex.libs.rookieconfig.core;

import com.taobao.accs.base.TaoBaseService;

/**
 * 对于找不到匹配表的数据将不做任何处理, 直接标记成垃圾
 */
public final class GarbageDataCenter extends AbsDataCenter<Void> {

    @Override
    protected Void insertWhenSend(String dataId) {
        return null;
    }

    @Override
    protected void updateAfterSend(String dataId, int code) {

    }

    @Override
    protected void updateWhenResponse(String dataId, int code, byte[] response) {

    }

    @Override
    protected void updateWhenReceiveDownData(String serviceId, String userId, String dataId, byte[] response, TaoBaseService.ExtraInfo extraInfo) {

    }

    @Override
    protected boolean contains(String dataId) {
        return false;
    }

}
