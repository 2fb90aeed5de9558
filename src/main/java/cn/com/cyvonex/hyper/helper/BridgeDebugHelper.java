package cn.com.cyvonex.hyper.helper;

/**
 * Holds no members.
 */
public class BridgeDebugHelper {



}
