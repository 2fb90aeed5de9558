/*
 * Collects battery state from two sources into one shared BatteryInfo. start polls BatteryManager
 * for its properties and charging state, while the receiver registered in initializer fills
 * health, voltage, level, scale, plug, status, technology and temperature from
 * ACTION_BATTERY_CHANGED. Both paths rewrite the whole object under "batteryInfo", so the cache
 * holds the newest mix of both sources. finalizer unregisters the receiver, so initializer must
 * have run before it.
 */
package com.fenbevia.risk.collector;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractCollector;
import com.fenbevia.risk.model.v2.BatteryInfo;

/**
 * <p>电池接收器</p>
 */
public class BatteryCollector extends AbstractCollector {

	private BatteryManager 	batteryManager;
	private BatteryInfo 	batteryInfo=new BatteryInfo();
	/**
	 * Holds the sticky ACTION_BATTERY_CHANGED intent returned by registration, or null if none has
	 * been broadcast yet.
	 */
	private Intent 			batteryStatus;

	public BatteryCollector(Context context) {
		super(context);
		batteryManager=(BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
	}

	@Override
	public void initializer() {
		super.initializer();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// The battery broadcast is sticky, so registering also delivers the current state to
		// onReceive without waiting for the next change.
		batteryStatus=context.registerReceiver(this, intentFilter);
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
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this depends on initializer having registered it and on finalizer running
		// only once.
		context.unregisterReceiver(this);
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void start() {
		try {
			super.before();
			// isCharging exists from API 23; below that the flag keeps its previous value.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				// 是否正在充电
				batteryInfo.isCharging=batteryManager.isCharging();
			}
			// getIntProperty exists from API 21; older devices report only the broadcast fields.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
				// 电池平均电流，单位微安
				batteryInfo.batteryPepertyData.prperty_average=
						batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
				// 电池瞬时电流，单位微安
				batteryInfo.batteryPepertyData.prperty_currentNow=
						batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
				// 电池剩余容量电量
				batteryInfo.batteryPepertyData.prperty_capacity=
						batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY);
				// 电池剩余电量，单位微安时
				batteryInfo.batteryPepertyData.prperty_chargeCounter=
						batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
				// 当前电池的状态，正在充电或放电或未知等
				batteryInfo.batteryPepertyData.prperty_status=
						batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_STATUS);
				// 电池剩余能量，单位nWh（纳瓦时）
				batteryInfo.batteryPepertyData.prperty_energyCounter=
						batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
			}
			CacheManager.INSTANCE(context).put("batteryInfo", (JSONObject) JSON.toJSON(batteryInfo));
			super.start();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		super.after();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// -1 marks an extra missing from the intent. Temperature is in tenths of a degree
				// Celsius, so 312 means 31.2 °C, and power holds the raw level, which is a
				// percentage only relative to scale, e.g. 45 of 100.
				batteryInfo.batteryIntentData.health=intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
				batteryInfo.batteryIntentData.voltage=intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
				batteryInfo.batteryIntentData.power=intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				batteryInfo.batteryIntentData.scale=intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				batteryInfo.batteryIntentData.pluged=intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				batteryInfo.batteryIntentData.status=intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				batteryInfo.batteryIntentData.technology=intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
				batteryInfo.batteryIntentData.temperature=intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
				CacheManager.INSTANCE(context).put("batteryInfo", (JSONObject) JSON.toJSON(batteryInfo));
				// The technology string is also stored as its own device-info entry, separate from
				// the JSON object.
				CacheManager.INSTANCE(context).putDeviceInfo("batteryTechnology", batteryInfo.batteryIntentData.technology);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
}
