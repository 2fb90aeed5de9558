package com.fenbevia.risk.common.interfaces;

/**
 * A server response; show() logs it.
 */
public interface IResponseTranslation {
    /**
     * Called on a successful configure response, before its settings are applied.
     */
    void show();
}
