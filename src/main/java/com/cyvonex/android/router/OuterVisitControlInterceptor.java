/*
 * ARouter interceptor that blocks externally marked navigations unless the target route allows
 * them. A URI whose __router__external_access query parameter is "true" continues only if the
 * route's extra flags contain the OUTTERVISIT bit; every other navigation continues.
 */
package com.cyvonex.android.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

/**
 * 监测外部访问是否需要控制
 *
 */
@Interceptor(name = InnerInterceptorFlag.OUTTERVISIT_DESCRIPTION, priority = InnerInterceptorFlag.OUTTERVISIT_PRIORITY)
public class OuterVisitControlInterceptor implements IInterceptor {

	@Override
	public void init(Context context) {
	}

	@Override
	public void process(Postcard postcard, InterceptorCallback callback) {

		Uri cur = postcard.getUri();
		if (cur == null) {
			// 非外部访问，直接跳转，不再受控制
			callback.onContinue(postcard);
			return;
		}

		String query = cur.getQueryParameter(Constant.FLAG_EXTERNAL_ACCESS);
		if (TextUtils.equals(query, Constant.IS_EXTERNAL_ACCESS)) {
			int flag = postcard.getExtra();
			// For extra 0x10000001 the bit test is nonzero and the route opens; for extra 1 it is
			// zero and the navigation is interrupted.
			if ((flag & InnerInterceptorFlag.OUTTERVISIT) > 0) {
				callback.onContinue(postcard);
			} else {
				callback.onInterrupt(new RuntimeException("ERROR: Permission denied !"));
			}
		} else {
			// 非外部访问，直接跳转，不再受控制
			callback.onContinue(postcard);
		}
	}
}
