/*
 * Reports the Bluetooth adapter and its bonded devices into one reusable BluetoothInfo cached
 * under "bluetoothInfo", and can trigger a one-time classic discovery. initializer registers this
 * receiver for the actions in ACTIONS and finalizer unregisters it, so the two must be paired.
 * start checks BLE support and finds the adapter. It reads address, state, capability flags and
 * bonded devices only when the BLUETOOTH permission is held. Discovery needs a stored preference
 * flag that start clears afterwards. The two Convert overloads turn a bonded device, or a BLE scan
 * result built on that device conversion, into BluetoothDeviceData.
 */
package com.fenbevia.risk.collector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractCollector;
import com.fenbevia.risk.common.util.FeatureUtil;
import com.fenbevia.risk.common.util.PermissionUtil;
import com.fenbevia.risk.common.util.SharePreferenceUtil;
import com.fenbevia.risk.model.v2.BluetoothDeviceData;
import com.fenbevia.risk.model.v2.BluetoothInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>蓝牙采集器</p>
 */
public class BluetoothCollector extends AbstractCollector {
    
    private BluetoothInfo bluetoothInfo = new BluetoothInfo();
    private BluetoothManager bluetoothManager;
    /**
     * Only ACTION_FOUND is listed; adding an action here is enough for initializer to subscribe to
     * it.
     */
    private String[] ACTIONS = {BluetoothDevice.ACTION_FOUND};
    
    /**
     * Getting a BluetoothManager from getSystemService needs API 18, hence the annotation on the
     * constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothCollector(Context context) {
        super(context);
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }
    
    @Override
    public void initializer() {
        super.initializer();
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < ACTIONS.length; i++) {
            filter.addAction(ACTIONS[i]);
        }
        context.registerReceiver(this, filter);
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
            // Both lists are emptied so each run rebuilds them from the current adapter state.
            bluetoothInfo.bondedDevices.clear();
            bluetoothInfo.scanDevices.clear();
            // This flag and the support and permission flags below are only ever set to true;
            // because bluetoothInfo is reused, a flag set in an earlier run stays true in later
            // ones.
            if (FeatureUtil.hasFeature(context, PackageManager.FEATURE_BLUETOOTH_LE)) {
            	bluetoothInfo.isFeatureSupport = true;
            }
            // 获取蓝牙适配器
            @SuppressLint("ObsoleteSdkInt") BluetoothAdapter bluetoothAdapter;
            // Below API 18 the static default adapter is used instead; either way the result is
            // null on devices without Bluetooth, which skips everything below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            	bluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (bluetoothAdapter!=null){
                bluetoothInfo.isSupport = true;
            }
            if(bluetoothAdapter!=null) {
            	// Only the name is read before the permission check; an exception from any call
            	// here jumps to the catch and skips this run's cache put.
            	bluetoothInfo.name = bluetoothAdapter.getName();
	            if (PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH)) {
	            	bluetoothInfo.hasPermission = true;
	            	bluetoothInfo.address = bluetoothAdapter.getAddress();
					CacheManager.INSTANCE(context).putDeviceInfo("bluetoothMac", bluetoothInfo.address);
	            	bluetoothInfo.scanMode =bluetoothAdapter.getScanMode();
	            	bluetoothInfo.state =bluetoothAdapter.getState();
	            	bluetoothInfo.isEnable =bluetoothAdapter.isEnabled();
	            	bluetoothInfo.isDiscovering =bluetoothAdapter.isDiscovering();
	            	// These LE capability queries exist from API 26.
	            	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
	            		bluetoothInfo.isLe2MPhySupported =bluetoothAdapter.isLe2MPhySupported();
	            		bluetoothInfo.isLeCodedPhySupported =bluetoothAdapter.isLeCodedPhySupported();
	            		bluetoothInfo.isLeExtendedAdvertisingSupported =bluetoothAdapter.isLeExtendedAdvertisingSupported();
	            		bluetoothInfo.isLePeriodicAdvertisingSupported =bluetoothAdapter.isLePeriodicAdvertisingSupported();
	            	}
	            	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
	            		bluetoothInfo.isMultipleAdvertisementSupported =bluetoothAdapter.isMultipleAdvertisementSupported();
	            		bluetoothInfo.isOffloadedFilteringSupported =bluetoothAdapter.isOffloadedFilteringSupported();
	            		bluetoothInfo.isOffloadedScanBatchingSupported =bluetoothAdapter.isOffloadedScanBatchingSupported();
	            	}
					Set<BluetoothDevice> bondedSet=bluetoothAdapter.getBondedDevices();
					// Taken from the bonded set itself, so it equals the number of entries
					// converted below when the loop completes.
					bluetoothInfo.bondedDevicesSize=bondedSet.size();
					for (Iterator<BluetoothDevice> iterator=bondedSet.iterator();iterator.hasNext();){
						BluetoothDevice device=iterator.next();
						bluetoothInfo.bondedDevices.add(Convert(device));
					}
					if (bluetoothAdapter.isEnabled()) {
						// Discovery needs the adapter to be on and the "key_bluetoothScanOnce"
						// value in "sp_bluetooth" to be true; it is then set to false, so later
						// runs skip scanning until something sets it back.
						if (SharePreferenceUtil.INSTANCE(context)
								.getBoolValue("sp_bluetooth", "key_bluetoothScanOnce")) {
							bluetoothDiscovery(bluetoothAdapter);
							SharePreferenceUtil.INSTANCE(context)
									.putBoolValue("sp_bluetooth", "key_bluetoothScanOnce", false);
						}
					}
	            }
            }
            CacheManager.INSTANCE(context).put("bluetoothInfo", (JSONObject) JSON.toJSON(bluetoothInfo));
            super.start();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        super.after();
    }
    
    /**
     * 进行扫描
     */
    private void bluetoothDiscovery(final BluetoothAdapter bluetoothAdapter){
        Logger.info("bluetooth adapter start discovery!");
        // 如果正在搜索则取消后重新搜索
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter.startDiscovery();
        }
        // 如果当前没有处于搜索状态则启动搜索
        if (!bluetoothAdapter.isDiscovering()) {
            // This second check also follows the restart above: if the adapter still does not
            // report discovering after cancel and restart, discovery is requested again.
            bluetoothAdapter.startDiscovery();
        }
        // 构建一个定时任务，在30秒后取消搜索
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread 30000 ms after scheduling and cancels only a scan
                // that is still active; each call to bluetoothDiscovery creates a new Timer.
                if (bluetoothAdapter.isDiscovering()){
                    bluetoothAdapter.cancelDiscovery();
                    Logger.info("bluetooth adapter cancel discovery, because timeout!");
                }
            }
        },30000);
    }
    
    @SuppressLint("MissingPermission")
    public BluetoothDeviceData Convert(BluetoothDevice bluetoothDevice) {
        BluetoothDeviceData data = new BluetoothDeviceData();
        data.address = bluetoothDevice.getAddress();
        data.bondState = bluetoothDevice.getBondState();
        // getBluetoothClass is called twice; a null class throws NullPointerException, which in
        // start aborts the run through its catch.
        data.bluetoothClass = bluetoothDevice.getBluetoothClass().toString();
        data.name = bluetoothDevice.getName();
        data.majorDeviceClass = bluetoothDevice.getBluetoothClass().getMajorDeviceClass();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            data.type = bluetoothDevice.getType();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Arrays.toString yields "null" when the device has no cached UUIDs and a bracketed
            // list otherwise.
            data.Uuids = Arrays.toString(bluetoothDevice.getUuids());
        }
        return data;
    }
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BluetoothDeviceData Convert(ScanResult scanResult) {
        // Builds on the plain device conversion so scan results carry the same fields as bonded
        // devices, then adds signal strength and timing.
        BluetoothDeviceData data = Convert(scanResult.getDevice());
        data.rssi = scanResult.getRssi();
        data.timestampNanos = scanResult.getTimestampNanos();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
        	// getTxPower exists from API 26; earlier versions leave txPower unset.
        	data.txPower = scanResult.getTxPower();
        }
        ScanRecord scanRecord = scanResult.getScanRecord();
        // Stored as lowercase hex text, so flags 6 become "6" and 26 become "1a".
        data.advertiseFlags = Integer.toHexString(scanRecord.getAdvertiseFlags());
        data.txPowerLevel = scanRecord.getTxPowerLevel();
        data.bluetoothDeviceInfo = scanRecord.getDeviceName();
        // A record without service UUIDs has no list; it reads "null", as missing device UUIDs do.
        data.serviceUuids = String.valueOf(scanRecord.getServiceUuids());
        return data;
    }
    
}
