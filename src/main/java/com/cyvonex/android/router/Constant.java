/*
 * Shared string constants for building router URIs: the default scheme and authority, the query
 * flag that marks external access, and the "__router__" prefix used in internal service route
 * paths.
 */
package com.cyvonex.android.router;

class Constant {
	public static final String DOT = ".";
	public static final String DEFAULT_SCHEME = "cyvonex";
	public static final String SCHEME_DIVIDER = "://";
	public static final String DEFAULT_DOMAIN = "__router__group";

	public static final String IS_EXTERNAL_ACCESS = "true";
	public static final String FLAG_EXTERNAL_ACCESS = "__router__external_access";

	/**
	 * 用来做内部拦截器的路径和扩展字段前缀标识
	 */
	static final String INNER_INTERCEPTOR_PREFIX = "__router__";
	/**
	 * 用来定制内部路由跳转
	 */
	static final String ROUTER_PATH_PREFIX = "/" + INNER_INTERCEPTOR_PREFIX;
	/**
	 * 用来定制内部路由扩展
	 */
	public static final String PARAMS_PREFIX = INNER_INTERCEPTOR_PREFIX;
}
