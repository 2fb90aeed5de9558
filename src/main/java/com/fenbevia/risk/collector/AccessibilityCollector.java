/*
 * Snapshots the device's enabled and installed accessibility services into one reusable
 * AccessibilityInfo and caches it as JSON under "accessibilityInfo". Only start collects: it
 * empties both lists, asks the system AccessibilityManager for each list, converts every entry
 * through ConvertInfoToData and puts the whole object. The other lifecycle methods only delegate
 * to AbstractCollector.
 */
package com.fenbevia.risk.collector;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractCollector;
import com.fenbevia.risk.model.v2.AccessibilityData;
import com.fenbevia.risk.model.v2.AccessibilityInfo;

import java.util.List;

/**
 * <p>无障碍服务信息采集器</p>
 */
public class AccessibilityCollector extends AbstractCollector {
	
	private AccessibilityManager accessibilityService;
	/**
	 * Reused across runs, so start clears both lists first; without that, three enabled services
	 * would become six entries on a second run.
	 */
	private AccessibilityInfo accessibilityInfo=new AccessibilityInfo();
	
	public AccessibilityCollector(Context context) {
		super(context);
		accessibilityService=(AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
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
			accessibilityInfo.enabledAccessibilityServiceInfoList.clear();
			accessibilityInfo.installedAccessibilityServiceInfoList.clear();
			// 获取当前启用的无障碍服务列表
			List<AccessibilityServiceInfo> enabledList=accessibilityService.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
			List<AccessibilityServiceInfo> installedList=accessibilityService.getInstalledAccessibilityServiceList();
			for(int i=0;i<enabledList.size();i++) {
				AccessibilityServiceInfo info=enabledList.get(i);
				accessibilityInfo.enabledAccessibilityServiceInfoList.add(ConvertInfoToData(info));
			}
			for(int i=0;i<installedList.size();i++) {
				AccessibilityServiceInfo info=installedList.get(i);
				accessibilityInfo.installedAccessibilityServiceInfoList.add(ConvertInfoToData(info));
			}
			// The whole object replaces the previous cache entry, so the cache holds only the
			// latest snapshot; if anything above throws, the put is skipped and the older snapshot
			// stays.
			CacheManager.INSTANCE(context).put("accessibilityInfo", (JSONObject) JSON.toJSON(accessibilityInfo));
			super.start();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		// Placed after the catch, so after() runs whether collection succeeded or threw.
		super.after();
	}

	/**
	 * 将无障碍服务信息类转换成无障碍服务数据对象
	 */
	private AccessibilityData ConvertInfoToData(AccessibilityServiceInfo info) {
		AccessibilityData data=new AccessibilityData();
		data.packageNames=info.packageNames;
		data.description=info.getDescription();
		data.canRetrieveWindowContent=info.getCanRetrieveWindowContent();
		// getCapabilities exists from API 18; on older systems capabilities keeps whatever a new
		// AccessibilityData starts with.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
			data.capabilities=info.getCapabilities();
		}
		data.eventTypes=info.eventTypes;
		data.feedbackType=info.feedbackType;
		data.flags=info.flags;
		data.id=info.getId();
		data.notificationTimeout=info.notificationTimeout;
		return data;
	}
	
}
