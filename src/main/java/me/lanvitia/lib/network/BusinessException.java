package me.lanvitia.lib.network;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * An error the server reports: an HTTP error status, or a business code in a successful response.
 */
public class BusinessException extends RuntimeException {

    public final int code;

    public BusinessException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Reads the error body as the message.
     */
    public BusinessException(HttpException e) throws IOException {
        // The error body can be read only once, so it is consumed here. Reading it can throw
        // IOException.
        this(e.code(), e.response().errorBody().string());
    }
}
