/*
 * Keeps a running log of the activities passed to add. Each one becomes an ActivityStatusInfo with
 * title, class name, timestamp and caller, and the whole list is republished to the cache under
 * "activityInfo" after every addition. start only runs the base lifecycle hooks and collects
 * nothing itself.
 */
package com.fenbevia.risk.collector;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractCollector;
import com.fenbevia.risk.common.util.TimeUtil;
import com.fenbevia.risk.model.v2.ActivityStatusInfo;

/**
 * <p>Activity - Activity信息采集器</p>
 */
public class ActivityCollector extends AbstractCollector {

	/**
	 * Grows for the collector's lifetime, because nothing here removes entries.
	 */
	private JSONArray activityJSONArray=new JSONArray();

	public ActivityCollector(Context context) {
		super(context);
	}

	@Override
	public void initializer() {
		super.initializer();
	}

	@Override
	public void before() {
		super.before();
	}

	@Override
	public void after() {
		super.after();
	}

	@Override
	public void finalizer() {
		super.finalizer();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void start() {
		try {
			super.before();

			super.start();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		super.after();
	}
	
	public void add(Activity activity) {
		try {
			ActivityStatusInfo info=new ActivityStatusInfo();
			// A null title throws here; the catch logs it and that activity is not recorded.
			info.title = activity.getTitle().toString();
			info.name = activity.getComponentName().getClassName();
			info.time = TimeUtil.getCurrentTimeStr(System.currentTimeMillis());
			// String.valueOf turns a null caller, when the activity was not started for a result,
			// into the text "null".
			info.callingActivity = String.valueOf(activity.getCallingActivity());
			info.callingPackage = activity.getCallingPackage();
			activityJSONArray.add(JSON.toJSON(info));
			CacheManager.INSTANCE(context).put("activityInfo", activityJSONArray);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
}
