/*
 * Sends analytics events through the SensorsDataAPI shared instance and through
 * PlaybackAnalysisHelper. init configures the SDK and its auto tracking for the Application.
 * setCommonData stores student and class ids in static fields, and setSensorData stamps these ids,
 * together with fixed product, business and sdk_version values, onto each payload it sends. The
 * set*SensorData helpers each build a fresh JSONObject with a few keys and route it through
 * setSensorData under a page or work_flow event name. The track overloads instead forward a
 * caller's payload without adding anything.
 */
package com.cyvonex.app.playback.sensor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.cyvonex.app.playback.helper.PlaybackAnalysisHelper;
import com.cyvonex.app.playback.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataUtils {

	//记录手机系统状态
	public static final String BACKGROUND = "background";
	
	public static final String FOREGROUND = "foreground";
	
	public static final String BRIGHTNESS = "brightness";
	
	//记录用户操作行为
	public static final String TV = "tv";

	public static final String CHANNEL_ID = "channel_id";
	
	public static final String wechat = "wechat";
	
	public static final String moments = "moments";
	
	public static final String weibo = "weibo";
	
	public static final String qq = "qq";
	
	public static final String RETRY_PLAY = "retry_play";
	
	public static final String RETRY_COURSE = "retry_course";
	
	public static final String PLAYER = "player";
	
	public static final String LOADING = "loading";
	
	public static final String CHATBOX = "chatbox";
	
	public static final String DURATION = "duration";
	
	public static final String VOLUME = "volume";
	
	public static final String SEEK = "seek";
	
	public static final String MSG = "msg";

	public static final String URL = "url";

	public static final String EVENT_ID = "event_id";

	public static final String TRIGGER_ID = "trigger_id";

	public static final String EXIT = "exit";
	
	//记录课堂进程
	public static final String COURSE = "course";
	
	public static final String BEGIN = "begin";
	
	//记录流程信息
	public static final String PROCESS = "process";
	
	public static final String CODE = "code";
	
	public static final String PLAY = "play";
	
	public static final String PAUSE = "pause";
	
	public static final String SWITCH_TIME = "switch_time";
	
	public static final String SWITCH_WINDOW_CLICK = "switch_window_click";
	
	public static final String SWITCH_WINDOW_TEACHER = "switch_window_teacher";
	
	public static final String SWITCH_WINDOW_STUDENT = "switch_window_student";
	
	public static final String SWITCH_WINDOW_PPT = "switch_window_ppt";
	
	public static final String LOAD_CONTAINER = "load_container";
	
	public static final String SUCC = "succ";

	public static final String GESTURE_CONTROL = "gesture_control";
	
	public static final String LOOP_TIMEOUT = "loop_timeout";
	
	public static final String FIRST_LOAD = "first_load";
	
	public static final String LOAD_COURSE = "load_course";

	public static final String COURSE_LOAD = "course_load";
	
	public static final String CONNECT_START = "connect_start";
	
	public static final String CONNECT_SUCC = "connect_succ";
	
	public static final String CONNECT_GATEWAY_SUCC = "connect_gateway_succ";
	
	public static final String CONNECT_VPS_FAILED = "connect_vps_failed";
	
	public static final String CONNECT_GATEWAY_FAILED = "connect_gateway_failed";
	
	public static final String CONNECT_VIDEO_FAILED = "connect_video_failed";
	
	public static final String CONNECT_RATE = "connect_rate";
	
	public static final String RETRY_SHARE = "retry_share";
	
	public static final String SHARE = "share";
	public static final String SHARE_FLOAT_CLICK = "share_float_click";
	public static final String WINDOWSWITCH = "windowSwitch";
	public static final String SHARE_FLOAT_SHOW = "share_float_show";
	public static final String SHARE_VIEW_BACK = "share_view_back";
	public static final String SHARE_VIEW_CANCEL = "share_view_cancel";
	public static final String SHARE_RESULT = "share_result";

	//开关流程信息
	public static final String SWITCH_WINDOW = "switch_window";
	
	public static final String SWITCH_WINDOW_ON_OFF = "switch_window_on_off";
	
	public static final String VPS = "vps";

	public static final String GATEWAY = "gateway";
	
	/**
	 * INTERFACE is the event name used by setInterfaceSensorData.
	 */
	private static final String INTERFACE = "interface";
	
	/**
	 * Written into every setSensorData payload as the business and product fields.
	 */
	private static final String BUSSINESS = "playback_1v1";
	private static final String PRODUCT = "onlineclass_parent_app_android";

	public static final String PROPERTY_STUDENT_ID = "student_id";
	public static final String PROPERTY_REQUEST_STATUS_DESCRIPTION = "app_kid_request_status_description";
	public static final String PROPERTY_REQUEST_ERROR_CODE = "app_kid_request_error_code";
	public static final String PROPERTY_REQUEST_ERROR_INFO = "app_kid_request_error_info";
	public static final String PROPERTY_REQUEST_STATUS_CODE = "app_kid_request_status_code";
	public static final String PROPERTY_REQUEST_PARAMS = "app_kid_request_params";

	public static final String EVENT_PARENT_APP_PLAYBACK_DBY_ROOM_URL = "parent_app_playback_dby_room_url";
	public static final String EVENT_PARENT_APP_PLAYBACK_ENTER = "parent_app_playback_enter";
	public static final String EVENT_PARENT_APP_PLAYBACK_PARENT_REST = "parent_app_playback_parent_rest";
	public static final String EVENT_PARENT_APP_PLAYBACK_PLAY_ERROR = "parent_app_playback_play_error";
	public static final String EVENT_PARENT_APP_PLAYBACK_VK_ROOM_URL = "parent_app_playback_vk_room_url";

	/**
	 * CLICK_ID is a property key. The next three, and WORK_FLOW, are event names passed to
	 * setSensorData.
	 */
	private static final String CLICK_ID = "click_id";
	private static final String PAGE_CLICK = "page_click";
	private static final String PAGE_TRIGGER = "page_trigger";
	private static final String PAGE_VIEW = "page_view";

	private static final String WORK_FLOW ="work_flow";


	/**
	 * Holds the Application given to init.
	 */
	private static Context context;


	/**
	 * Passes the event to the SDK instance for this context. The result is always true, so it
	 * carries no delivery status.
	 */
	public static boolean track(Context context, String event) {
		SensorsDataAPI.sharedInstance(context).track(event);
		return true;
	}

	/**
	 * Sends the properties as given, without the common fields that setSensorData adds.
	 * SensorsClickHelper and SensorsTriggerHelper both send through this overload.
	 */
	public static boolean track(Context context, String event, JSONObject properties) {

		SensorsDataAPI.sharedInstance(context).track(event, properties);
		return true;
	}

	/**
	 * Copies only the non-null ids into the payload and reports it to PlaybackAnalysisHelper as a
	 * parent-rest request error carrying code and msg. mActivity must be non-null, since its
	 * application context is read unconditionally.
	 */
	public static void setSensor(int code, String msg, String mStudentId, String mStudentName, String mClassId, Activity mActivity){
		JSONObject paramsObject = new JSONObject();
		try {
			if(mStudentId!=null)
				paramsObject.put("student_id", mStudentId);
			if(mStudentName!=null)
				paramsObject.put("student_name", mStudentName);
			if(mClassId!=null)
				paramsObject.put("online_class_id", mClassId);
		} catch (JSONException e) {
		}
		PlaybackAnalysisHelper.getInstance(mActivity.getApplicationContext()).track(PlaybackAnalysisHelper.CALLBACK_TYPE_REQUEST_ERROR_PARENT_REST,paramsObject,null,null,code,msg);
	}

	public static void setInitSensor(String roomId, Activity mActivity) {
		JSONObject paramsObject=new JSONObject();
		StringBuilder stringBuilder=new StringBuilder();
		try {
			//回放初始化配置信息数据
			paramsObject.put("trigger_id", "parent_app_playback_xrequest_success");
			// Builds trigger_content as the room id followed by four fixed values. For roomId "r1"
			// it gives "r1,1,true,false,false", and a null roomId appears as the text null.
			stringBuilder.append(roomId).append(",").append(1).append(",").append(true).append(",").append(false).append(",").append(false);
			paramsObject.put("trigger_content",stringBuilder.toString());
		} catch (JSONException e) {
		}

		// Goes through PlaybackAnalysisHelper under app_trigger and adds none of the common fields
		// that setSensorData writes.
		PlaybackAnalysisHelper.getInstance(mActivity.getApplicationContext()).track("app_trigger",paramsObject);
	}



	/** 
	* 神策大数据初始化
	*/
	public static void init(Application app) {
	    // Both endpoints and the debug mode are local constants of this method, so changing where
	    // data goes means editing them here.
	    final String SA_SERVER_URL = "http://analytics.example:8006/sa?project=default";
	    // Debug 模式
		final SensorsDataAPI.DebugMode DEBUG_MODE = SensorsDataAPI.DebugMode.DEBUG_OFF;
	    // 配置文件
	    final String SA_CONFIGURE_URL = "http://analytics.example:8006/api/vtrack/config?project=default";
		// This four-argument call configures the shared instance. setSensorData later fetches it
		// with the argument-less sharedInstance, so init is expected to run before any event is
		// sent.
		SensorsDataAPI.sharedInstance(
				app, // 传入Context
				SA_SERVER_URL, // 数据接收的 URL
				SA_CONFIGURE_URL, // App 内嵌的 vtrack 配置
				DEBUG_MODE); // Debug 模式,
		// Auto tracking is enabled only after the instance is configured, because initAutoTrack
		// looks the instance up again by Application.
		initAutoTrack(app);
		// Assigned last. Because initAutoTrack swallows its own exceptions, this assignment still
		// happens when enabling auto tracking fails.
		context = app;
	}

	private static void initAutoTrack(Application app) {
		try {
			// AutoTrack
			List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
			eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
			eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
			eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
			eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_CLICK);
			SensorsDataAPI.sharedInstance(app).enableAutoTrack(eventTypeList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * 设置属性
	 */
	public  static void setCommonData( String studentId, String classId) {
		// The values stay in static fields for every later setSensorData call until overwritten. A
		// null clears that key from later payloads, because JSONObject.put with a null value
		// removes the key.
		mStudentId=studentId;
		mClassId=classId;
		L.e("Sensor","setCommonData"+mStudentId+"--"+mClassId);
	}

	public static void setSensorData(String event,  JSONObject object){

		// A null payload sends nothing at all.
		if (object == null)
			return;
		try {
			// The caller's object is changed in place. A value the caller already set under any of
			// these six keys is overwritten.
			object.put(PROPERTY_STUDENT_ID,mStudentId);
			object.put("parent_id",mParentId);
			object.put("online_class_id", mClassId);
			//添加基础的三个字段
			object.put("sdk_version", "1.3.4");
			object.put("product", PRODUCT);
			object.put("business", BUSSINESS);

		} catch (JSONException e) {
			// On a JSON error the event is still tracked, with whatever fields were added before
			// the failure.
			e.printStackTrace();
		}
		SensorsDataAPI.sharedInstance().track(event, object);
	}

	/**
	 * Shared static state: setCommonData writes the student and class ids, and setSensorData reads
	 * all three.
	 */
	private static String mStudentId,mParentId,mClassId;

	/**
	 * Sends page_view carrying only the common fields.
	 */
	public static void setPageViewSensorData(){
		JSONObject jsonObject =new JSONObject();
		setSensorData(PAGE_VIEW, jsonObject);
	}

	public static  void setClickSensorData(String click_id){
		JSONObject jsonObject =new JSONObject();
		try {
			// For example, setClickSensorData("x") tracks page_click with click_id "x" plus the
			// common fields.
			jsonObject.put(CLICK_ID,click_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(PAGE_CLICK, jsonObject);
	}
	public static  void setTriggerSensorData(String trigger_id){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put(TRIGGER_ID,trigger_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(PAGE_TRIGGER, jsonObject);
	}

	public static void setPlayErrorSensorData(String event_id, String msg){
		JSONObject jsonObject =new JSONObject();
		try {
			// Each work_flow event is told apart by its process value, here "error". The other
			// work_flow helpers use load_duration, share, course_load, connect_rate,
			// gesture_control, switch_window_on_off and switch_window.
			jsonObject.put(PROCESS,"error");
			jsonObject.put(EVENT_ID,event_id);
			jsonObject.put(MSG,msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(WORK_FLOW, jsonObject);
	}

	public static void setLoadingTimeSensorData(String event_id, long duration){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put(PROCESS,"load_duration");
			jsonObject.put(EVENT_ID,event_id);
			// The duration is passed through as a long, in whatever unit the caller measured it.
			jsonObject.put(DURATION,duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(WORK_FLOW, jsonObject);
	}

	public static void setShareSensorData(String channel_id, String msg){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put(PROCESS,SHARE);
			jsonObject.put(CHANNEL_ID,channel_id);
			jsonObject.put(MSG,msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(WORK_FLOW, jsonObject);
	}

	public static void setInterfaceSensorData(String event_id, int code, String msg, String url){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put(EVENT_ID,event_id);
			// Sent under the interface event with no process key, unlike the work_flow helpers.
			jsonObject.put(CODE,code);
			jsonObject.put(MSG,msg);
			jsonObject.put(URL,url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(INTERFACE, jsonObject);
	}

	public static void setPPTLoadSensorData(String event_id, String msg, String url, long duration){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put(PROCESS,COURSE_LOAD);
			jsonObject.put(EVENT_ID,event_id);
			jsonObject.put(MSG,msg);
			jsonObject.put(URL,url);
			jsonObject.put(DURATION,duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(WORK_FLOW, jsonObject);
	}

	public static void setConnectRateSensorData(String event_id){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put(PROCESS,CONNECT_RATE);
			jsonObject.put(EVENT_ID,event_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(WORK_FLOW, jsonObject);
	}

	public static void setGestureSensorData(String event_id){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put(PROCESS,GESTURE_CONTROL);
			jsonObject.put(EVENT_ID,event_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(WORK_FLOW, jsonObject);
	}

	public static void setWindowSwitchSensorData(boolean windowSwitch){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put(PROCESS,SWITCH_WINDOW_ON_OFF);
			// The flag is stored as a JSON boolean under the windowSwitch key.
			jsonObject.put(WINDOWSWITCH,windowSwitch);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(WORK_FLOW, jsonObject);
	}

	public static void setWindowSwitchClickSensorData(String event_id, String switch_time){
		JSONObject jsonObject =new JSONObject();
		try {
			jsonObject.put(PROCESS,SWITCH_WINDOW);
			jsonObject.put(EVENT_ID,event_id);
			jsonObject.put(SWITCH_TIME,switch_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setSensorData(WORK_FLOW, jsonObject);
	}

}
