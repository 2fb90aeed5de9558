/*
 * Unbind reply type with exactly the fields and mappings of BindDeviceResponse.
 */
package com.cyvonex.management.model.response;

public class UnBindDeviceResponse extends BindDeviceResponse {
}
