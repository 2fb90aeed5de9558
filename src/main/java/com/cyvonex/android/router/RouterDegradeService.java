/*
 * ARouter degrade service at "/__router__/degrade". When a route is lost, it rebuilds the URI from
 * the Postcard's raw URI plus its extras. It then passes the URI to the strategy registered for
 * the longest matching path prefix, or to the default "" strategy if one exists.
 */
package com.cyvonex.android.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.Set;

@Route(path = Constant.ROUTER_PATH_PREFIX + "/degrade")
public class RouterDegradeService implements DegradeService {
	private Context context;

	@Override
	public void onLost(Context context, Postcard postcard) {
		String forwardUrl = postcard.getExtras().getString(ARouter.RAW_URI);
		Uri uriForRouter = TextUtils.isEmpty(forwardUrl) ? null : Uri.parse(forwardUrl);
		uriForRouter = Utils.addBundleParemetersToUri(postcard.getExtras(), uriForRouter);

		// With no strategies registered, the lost route is only logged.
		if (Router.getInstance().degradeStrategyMap.isEmpty()) {
			Router.getInstance().debug("No degrade strategy ![" + String.valueOf(uriForRouter) + "]");
			return;
		}
		Set<String> pathKeySet = Router.getInstance().degradeStrategyMap.keySet();
		String tmpPath = uriForRouter == null ? "" : ("/" + uriForRouter.getHost() + uriForRouter.getPath());
		IDegradeStrategy degradeStrategy = null;
		// 从最长路径开始逐级向上查找匹配的降级策略
		while (tmpPath.lastIndexOf("/") >= 0) {
			if (pathKeySet.contains(tmpPath)) {
				degradeStrategy = Router.getInstance().degradeStrategyMap.get(tmpPath);
				break;
			}
			tmpPath = tmpPath.substring(0, tmpPath.lastIndexOf('/'));
		}
		// default degradeService
		if (degradeStrategy == null) {
			degradeStrategy = Router.getInstance().degradeStrategyMap.get("");
		}
		if (degradeStrategy != null) {
			Router.getInstance().debug("Use custome degrade strategy ![" + postcard.toString() + "]");
			degradeStrategy.resolveDegrade(uriForRouter);
		} else {
			// do nothing
			Router.getInstance().debug("No default degrade strategy ![" + String.valueOf(uriForRouter) + "]");
		}
	}

	@Override
	public void init(Context context) {
		this.context = context;
	}
}
