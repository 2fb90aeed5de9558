/*
 * Hook passed to VkHybridge.setCustomToast for showing a message for a given duration.
 */
package com.cyvonex.vkhybridge;

public interface ICustomToast {
    void onShowToast(String message, long duration);
}
