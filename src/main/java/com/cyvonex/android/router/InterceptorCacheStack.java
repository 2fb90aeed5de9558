/*
 * Keeps, for each forward target string, a stack of navigations paused in an interceptor, each
 * made of a Postcard and its InterceptorCallback. A caller pushes the pending navigation, then
 * later resumes it with doContinue or cancels it with doInterrupt. Both pop the most recent entry
 * for that target, so if A then B were pushed, B is handled first. Router.destory clears every
 * stack.
 */
package com.cyvonex.android.router;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;

import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class InterceptorCacheStack {
	/**
	 * One stack per target; each entry is resolved at most once, because resolving pops it.
	 */
	private Map<String, Stack<NavigationInfo>> mCache;

	private static class Instance {
		public static InterceptorCacheStack instance = new InterceptorCacheStack();
	}

	public static InterceptorCacheStack getInstance() {
		return Instance.instance;
	}

	private InterceptorCacheStack() {
		mCache = new ConcurrentHashMap<String, Stack<NavigationInfo>>();
	}

	public void push(String forwardTarget, NavigationInfo navigationInfo) {
		Stack<NavigationInfo> stack = mCache.get(forwardTarget);
		if (stack == null) {
			stack = new Stack<NavigationInfo>();
			mCache.put(forwardTarget, stack);
		}
		stack.push(navigationInfo);
	}

	public void push(String forwardTarget, Postcard postcard, InterceptorCallback callback) {
		push(forwardTarget, new NavigationInfo(postcard, callback));
	}

	private NavigationInfo pop(String forwardTarget) {
		Stack<NavigationInfo> stack = mCache.get(forwardTarget);
		if (stack == null || stack.isEmpty()) {
			return null;
		}
		return stack.pop();
	}

	public boolean doContinue(String forwardTarget) {
		NavigationInfo info = pop(forwardTarget);
		// Returns false when nothing is pending; an entry missing its postcard or callback is
		// still popped and discarded.
		if (info != null && info.postcard != null && info.callback != null) {
			info.callback.onContinue(info.postcard);
			return true;
		}
		return false;
	}

	public boolean doInterrupt(String forwardTarget, String msg) {
		NavigationInfo info = pop(forwardTarget);
		if (info != null && info.postcard != null && info.callback != null) {
			// The message reaches the callback wrapped in a RuntimeException.
			info.callback.onInterrupt(new RuntimeException(msg));
			return true;
		}
		return false;
	}

	void clear() {
		mCache.clear();
	}

	public static class NavigationInfo {

		public Postcard postcard;
		public InterceptorCallback callback;

		public NavigationInfo() {
		}

		public NavigationInfo(Postcard postcard, InterceptorCallback callback) {
			this.postcard = postcard;
			this.callback = callback;
		}
	}
}
