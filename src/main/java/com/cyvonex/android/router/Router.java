/*
 * Wraps the ARouter singleton in a lazily created singleton. init must run first to start ARouter
 * and set the project scheme; callers then register path-replace and degrade handlers keyed by
 * path, and build Postcards from URL strings or Uris. Each built Postcard carries its full URI
 * text under ARouter.RAW_URI so that RouterDegradeService can rebuild the URI when a route is
 * lost. The two handler maps are read by RouterPathReplaceService and RouterDegradeService, which
 * pick the longest matching path prefix and fall back to the key "".
 */
package com.cyvonex.android.router;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class Router {
	/**
	 * Scheme that RouterPathReplaceService gives to URIs lacking one; it stays "cyvonex" unless
	 * init receives a non-empty value.
	 */
	String projectScheme = Constant.DEFAULT_SCHEME;
	private static class RouterHolder {
		public static final Router instance = new Router();
	}

	public static Router getInstance() {
		return RouterHolder.instance;
	}

	/**
	 * 初始化路由服务
	 * 
	 * @param application 
	 * @param projectScheme
	 */
	public static void init(Application application, String projectScheme) {
		ARouter.init(application);
		// A null or empty scheme keeps the current value.
		if (!TextUtils.isEmpty(projectScheme)) {
			getInstance().projectScheme = projectScheme;
		}
	}

	/**
	 * debug模式
	 */
	public static void setDebug(boolean isDebugs) {
		if (isDebugs) {
			ARouter.openDebug();
			ARouter.openLog();
			ARouter.printStackTrace();
		}
	}

	/**
	 * 设置异步路由的线程池
	 */
	public static void setExcutor(ThreadPoolExecutor excutor) {
		ARouter.setExecutor(excutor);
	}

	/**
	 * 设置定制日志消息
	 */
	public static void setLogger(ILogger logger) {
		ARouter.setLogger(logger);
	}

	private ARouter _Router;
	/**
	 * Keys are paths like "/host/segment", or "" for the default handler; registering the same key
	 * again replaces the earlier handler.
	 */
	Map<String, IDegradeStrategy> degradeStrategyMap;
	Map<String, IPathReplaceService> pathReplaceServiceMap;

	private Router() {
		_Router = ARouter.getInstance();
		degradeStrategyMap = new HashMap<String, IDegradeStrategy>();
		pathReplaceServiceMap = new HashMap<String, IPathReplaceService>();
	}

	/**
	 * 客户可自定义URI路径做路径替换，此路径用户可决定资源存在位置
	 * 
	 * @param domain
	 * @param pathReplaceService
	 */
	public void registPathReplaceService(String domain, IPathReplaceService pathReplaceService) {
		if (domain == null) {
			return;
		}
		if (pathReplaceService == null) {
			return;
		}

		pathReplaceServiceMap.put(domain, pathReplaceService);
	}

	/**
	 * 用户自定义资源不存在降级处理方式
	 * 
	 * @param domain
	 * @param degradeService
	 */
	public void registDegradeService(String domain, IDegradeStrategy degradeService) {
		if (domain == null) {
			return;
		}
		if (degradeService == null) {
			return;
		}

		degradeStrategyMap.put(domain, degradeService);
	}

	/**
	 * 下一代bundle (for router)
	 * 
	 * @param bundleUrlStr
	 * @return
	 */
	public Postcard build(String bundleUrlStr) {
		if (com.alibaba.android.arouter.utils.TextUtils.isEmpty(bundleUrlStr)) {
			return build((Uri) null);
		}

		Uri uri = Uri.parse(bundleUrlStr);
		return build(uri);
	}

	/**
	 * 下一代bundle (for router)
	 * 
	 * @param uri
	 * @return
	 */
	public Postcard build(Uri uri) {
		// Null or empty input yields a bare Postcard with an empty raw URI instead of an
		// ARouter-built one.
		if (null == uri || TextUtils.isEmpty(uri.toString())) {
			return createEmptyPostCard("");
		}

		Postcard postcard = _Router.build(uri);
		// Stores the exact URI text so that RouterDegradeService.onLost can recover it from the
		// extras.
		postcard.withString(ARouter.RAW_URI, uri.toString());
		return postcard;
	}

	public static Postcard createEmptyPostCard(String originBundleUrlStr) {
		if (com.alibaba.android.arouter.utils.TextUtils.isEmpty(originBundleUrlStr)) {
			originBundleUrlStr = "";
		}
        Postcard emptypostcard = new Postcard();
        emptypostcard.withString(ARouter.RAW_URI, originBundleUrlStr);
        return emptypostcard;
    }
    
	/**
	 * 释放所有对象，当你要结束对象时
	 */
	public void destory() {
		_Router.destroy();
		// Pending interceptor navigations are dropped as well, so their callbacks are never
		// resumed.
		InterceptorCacheStack.getInstance().clear();
	}

	/**
	 * 注入所需的对象
	 * 
	 * @param thiz
	 */
	public void inject(Object thiz) {
		_Router.inject(thiz);
	}

	void debug(String message) {
		ARouter.logger.debug(ARouter.logger.getDefaultTag(), message);
	}

	void error(String message) {
		ARouter.logger.error(ARouter.logger.getDefaultTag(), message);
	}
}
