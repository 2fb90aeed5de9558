/*
 * An RxJava subscriber that turns Retrofit call results into NetCallback events. onNext forwards
 * each item to onSuccess. onError sorts the failure into network IO, HTTP status or business
 * errors, and each kind first goes to its NetCallback hook. The matching abstract handler runs
 * only when that hook returns true; anything else goes to handleUnknownThrowable.
 */
package me.lanvitia.lib.network;

import java.io.IOException;

import retrofit2.HttpException;

import rx.Subscriber;

public abstract class AbstractResponseProcessor<T> extends Subscriber<T> implements NetCallback<T> {

    public static final int STATUS_OK = 200;

    @Override
    public void onError(Throwable e) {
        // Returning true from onException lets the default IO handling run; returning false means
        // the callback has handled the error itself.
        if (e instanceof IOException) {
            if(onException((IOException) e)) {
                handleException((IOException) e);
            }
        } else if (e instanceof HttpException) {
            try {
                HttpException httpException = (HttpException) e;
                // Building the BusinessException can throw IOException; that failure is routed to
                // handleUnknownThrowable instead of the HTTP path.
                BusinessException businessException = new BusinessException(httpException);
                if (onError(httpException.code(), businessException)) {
                    handleError(httpException.code(), businessException);
                }
            } catch (IOException ex) {
                handleUnknownThrowable(ex);
            }
        } else if (e instanceof BusinessException) {
            // A BusinessException raised directly is reported with code 200, since the HTTP
            // exchange itself succeeded.
            if (onError(STATUS_OK, (BusinessException) e)) {
                handleError(STATUS_OK, (BusinessException) e);
            }
        } else {
            handleUnknownThrowable(e);
        }
    }

    /**
     * Final so subclasses cannot hook completion; each result reaches them only through onNext or
     * onError.
     */
    @Override
    public final void onCompleted() {
        // Do nothing
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    protected abstract void handleError(int code, BusinessException exception);

    protected abstract void handleUnknownThrowable(Throwable throwable);

    protected abstract void handleException(IOException exception);
}
