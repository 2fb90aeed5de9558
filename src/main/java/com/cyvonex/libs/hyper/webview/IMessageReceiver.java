package com.cyvonex.libs.hyper.webview;

/**
 * Declares no methods, so implementing it adds no required behaviour.
 */
public interface IMessageReceiver {
}
