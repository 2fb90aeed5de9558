package cn.com.cyvonex.hyper.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.Keep;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * @notice: 用于保留调试信息
 */
@Keep
public class HelperRecorder {

    // 保存Url与调试数据结构之间关系
    private static ConcurrentHashMap<String, BridgeInvokeInfo> recorders = new ConcurrentHashMap<>();

    // 保存Native 调用H5的数据
    private static List<BridgeInvokeInfo> invokeJsRecorders = new ArrayList<>();

    // 所有调试信息
    public static List<BridgeInvokeInfo> allData = new ArrayList<>();

    /**
     * Adds a draggable 150x150 floating button to the screen; tapping it opens the debug page.
     */
    public static void initDebug(Application context) {
        final WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // API 26 and above need the overlay window type; older versions use the system alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Touches outside the button pass through to the app, and the button never takes key
        // focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = 150;
        layoutParams.height = 150;
        layoutParams.y = 150;
        // Puts the button 200 px from the left edge measured against the screen width, e.g. x =
        // 880 on a 1080-pixel-wide screen.
        layoutParams.x = context.getResources().
                getDisplayMetrics().widthPixels - 200;

        ImageView button = new ImageView(context);
        button.setImageResource(R.drawable.tools);

        windowManager.addView(button, layoutParams);

        // The touch listener returns false, so taps still reach the click listener set next.
        button.setOnTouchListener(new FloatingOnTouchListener(windowManager, layoutParams));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ends a drag is ignored while the drag flag is still set.
                if (!sMoveing) {
                    Intent intent = new Intent(context, HybridDebugActivity.class);
                    // The context is an Application, not an Activity, so a new task is needed to
                    // start an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens a record keyed by url; a second call with the same url replaces the earlier record.
     */
    public static void recorderUrlStart(String url, String href) {
        recorders.put(url, new BridgeInvokeInfo(href));
    }

    public static void recorderUrlParse(
            String url, String moduleName, String methodName, String callBackId) {
        BridgeInvokeInfo debugData = recorders.get(url);
        if (debugData != null) {
            debugData.module = moduleName;
            debugData.methodName = methodName;
            debugData.callBackId = callBackId;
        }
    }

    public static void recorderUrlInvokeTime(String url, long useTime) {
        BridgeInvokeInfo debugData = recorders.get(url);
        if (debugData != null) {
            debugData.time = useTime;
            // Completing a call moves its record out of the pending map into allData, so later
            // updates for that url are ignored.
            allData.add(recorders.remove(url));
        }
    }

    public static void recorderErrorMsg(String url, String errorMsg) {
        BridgeInvokeInfo debugData = recorders.get(url);
        if (debugData != null) {
            debugData.errorMsg = errorMsg;
        }
    }

    /**
     * Matches the first pending record with this callback id; records already moved to allData
     * cannot receive data.
     */
    public static void recorderH5Callback(String callbackId, JSONObject data) {
        for (Map.Entry<String, BridgeInvokeInfo> entry : recorders.entrySet()) {
            if (entry.getValue() != null && callbackId.equals(entry.getValue().callBackId)) {
                entry.getValue().data = data;
                break;
            }
        }
    }

    /**
     * These records go only to invokeJsRecorders and never into allData; the url argument is
     * unused.
     */
    public static void recorderInvokeJs(
            String url, String href, String module,
            String methodName, String callbackId) {

        BridgeInvokeInfo debugData = new BridgeInvokeInfo(href);

        debugData.module = module;
        debugData.methodName= methodName;
        debugData.callBackId = callbackId;
        invokeJsRecorders.add(debugData);
    }

    /**
     * Set during a drag and cleared 200 ms after release, so the click that follows a drag does
     * not open the page.
     */
    private static boolean sMoveing = false;
    private static class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;
        private WindowManager mManager;
        private WindowManager.LayoutParams params;

        public FloatingOnTouchListener(
                WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
            mManager = windowManager;
            params = layoutParams;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                }
                // Moves by the change since the last event, then resets the reference point so
                // movement does not add up twice.
                case MotionEvent.ACTION_MOVE: {
                    sMoveing = true;
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    params.x = params.x + movedX;
                    params.y = params.y + movedY;

                    mManager.updateViewLayout(view, params);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sMoveing = false;
                        }
                    }, 200);
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    }
}
