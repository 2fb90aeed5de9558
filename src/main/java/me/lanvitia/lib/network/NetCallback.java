package me.lanvitia.lib.network;

import java.io.IOException;

/**
 * Callbacks of one call; onException and onError return true to ask for the default handling.
 */
public interface NetCallback<T> {

    void onSuccess(T t);

    boolean onException(IOException e);

    boolean onError(int code, BusinessException e);
}
