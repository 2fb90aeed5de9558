/*
 * Declares an empty account class with no fields or behavior.
 */
package com.cyvonex.app.playback.account;

public class UserInfoManager {

}
