/*
 * ARouter path-replace service that rewrites each routed Uri with the replacer for the longest
 * matching "/host/path" prefix, or with the "" default, then normalizes the result through
 * packageUri. String paths pass through unchanged.
 */
package com.cyvonex.android.router;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.utils.TextUtils;

import java.util.Set;

@Route(path = Constant.ROUTER_PATH_PREFIX + "/replace")
public class RouterPathReplaceService implements PathReplaceService {
	@Override
	public String forString(String path) {
		return path;
	}

	@Override
	public Uri forUri(Uri uri) {
		Uri uriSource = uri;
		if (uriSource == null) {
			return uri;
		}

		if (Router.getInstance().pathReplaceServiceMap.isEmpty()) {
			Router.getInstance().debug("No replace strategy ![" + uriSource.toString() + "]");
			// Even with no replacers registered, the Uri is still normalized.
			return packageUri(uriSource);
		}
		Set<String> pathKeySet = Router.getInstance().pathReplaceServiceMap.keySet();
		String tmpPath = "/" + uriSource.getHost() + uriSource.getPath();
		IPathReplaceService pathReplaceService = null;
		// 从最长路径开始逐级向上查找匹配的替换服务
		while (tmpPath.lastIndexOf("/") >= 0) {
			if (pathKeySet.contains(tmpPath)) {
				pathReplaceService = Router.getInstance().pathReplaceServiceMap.get(tmpPath);
				break;
			}
			tmpPath = tmpPath.substring(0, tmpPath.lastIndexOf('/'));
		}
		// default relaceService
		if (pathReplaceService == null) {
			pathReplaceService = Router.getInstance().pathReplaceServiceMap.get("");
		}
		if (pathReplaceService != null) {
			Uri target = pathReplaceService.doReplace(uriSource);
			Router.getInstance()
					.debug("Use custom replace strategy ![" + uriSource.toString() + "]==>[" + target.toString() + "]");
			return packageUri(target);
		}
		// do nothing
		Router.getInstance().debug("No default replace strategy ![" + uriSource.toString() + "]");
		return packageUri(uriSource);
	}

	@Override
	public void init(Context context) {
	}

	/**
	 * Fills a missing scheme with the project scheme and a missing host with __router__group. A
	 * host without a dot is treated as the first path segment, so host shop with path /item
	 * becomes path shop/item under the __router__group authority; a dotted host is kept.
	 */
	private Uri packageUri(Uri cur) {
		Uri.Builder builder = cur.buildUpon();
		if (TextUtils.isEmpty(cur.getScheme())) {
			builder.scheme(Router.getInstance().projectScheme);
		}
		if (TextUtils.isEmpty(cur.getHost())) {
			builder.authority(Constant.DEFAULT_DOMAIN);
		} else if (!cur.getHost().contains(Constant.DOT)) {
			builder.path(cur.getHost() + cur.getPath()).authority(Constant.DEFAULT_DOMAIN);
		}
		return builder.build();
	}
}
