/*
 * Holds the route extra bit that allows external access, plus the matching interceptor's name and
 * priority.
 */
package com.cyvonex.android.router;

public class InnerInterceptorFlag {
	// 应用外部访问权限控制标识位
	public static final int OUTTERVISIT = 0x10000000;
	static final String OUTTERVISIT_DESCRIPTION = Constant.INNER_INTERCEPTOR_PREFIX + "应用外部访问权限控制";
	static final int OUTTERVISIT_PRIORITY = 1;
}
