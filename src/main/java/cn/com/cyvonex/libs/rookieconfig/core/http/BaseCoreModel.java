/*
 * Base model for core HTTP results, with a subclass supplying ensureSafe. The constructor takes
 * the only semaphore permit, so a later waiter blocks until another thread releases it, and
 * toJsonString serializes through the engine's Gson.
 */
package cn.com.cyvonex.libs.rookieconfig.core.http;

import cn.com.cyvonex.libs.rookieconfig.core.HttpEngine;

import java.io.Serializable;
import java.util.concurrent.Semaphore;

/**
 * desc : corehttp 返回的Model 基类
 * @see CoreHttpResponse
 * 使用方式
 *          new BaseCoreModel(){
 *                  @Override
 *                  public void ensureSafe() {
 *                  }
 *
 *           }
 */

 abstract public class BaseCoreModel implements Serializable {

    /**
     * Transient, so Java serialization and Gson's default settings skip both the exception and the
     * semaphore.
     */
    private transient Exception exception;
    private transient Semaphore mSemaphore = new Semaphore(1);

    public BaseCoreModel(){
        try{
            // Draining the single permit at creation means tryAcquire succeeds only after a
            // release.
            mSemaphore.acquire();
        }catch (InterruptedException interruptedException){
            interruptedException.printStackTrace();
        }
    }

    public Semaphore getSemaphore() {
        return mSemaphore;
    }

    public abstract void ensureSafe();

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public String toJsonString(){
        return HttpEngine.getInstance().getGson().toJson(this);
    }

}
