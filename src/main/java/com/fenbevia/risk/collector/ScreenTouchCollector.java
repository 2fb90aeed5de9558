package com.fenbevia.risk.collector;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenbevia.risk.cache.CacheManager;
import com.fenbevia.risk.common.abstracts.AbstractCollector;
import com.fenbevia.risk.common.util.TimeUtil;
import com.fenbevia.risk.model.v2.ScreenTouchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>触屏采集器</p>: records the touches on the watched views, then hands each touch on to the
 * listeners the view had before.
 */
public class ScreenTouchCollector extends AbstractCollector implements View.OnTouchListener {
    private static ScreenTouchCollector screenTouchCollector;
    /**
     * Per view, the listeners to call after a touch is recorded. This collector is skipped if it
     * appears in the list.
     */
    private HashMap<View, List<View.OnTouchListener>> listeners = new HashMap<>();
    private HashMap<View, String> activities = new HashMap<>();
    /**
     * Gains one entry per touch event, and nothing in this class removes entries.
     */
    private JSONArray screenTouchJSONArray = new JSONArray();

    private ScreenTouchCollector(Context context) {
        super(context);
    }

    public static ScreenTouchCollector INSTANCE(Context context) {
        if (screenTouchCollector == null) {
            screenTouchCollector = new ScreenTouchCollector(context);
        }
        return screenTouchCollector;
    }

    public void addOnTouchListener(Activity activity, View view, View.OnTouchListener listener) {
        if (!listeners.containsKey(view)) {
            listeners.put(view, new ArrayList<View.OnTouchListener>());
        }
        if (listener != null && !listeners.get(view).contains(listener)) {
            listeners.get(view).add(listener);
        }
        // Repeat calls overwrite the activity name. activity must not be null.
        activities.put(view, activity.getComponentName().getClassName());
    }

    /**
     * Gives the view back its own listener and stops watching it.
     */
    public void delOnTouchListener(View view) {
        List<View.OnTouchListener> list = listeners.remove(view);
        activities.remove(view);
        View.OnTouchListener original = null;
        // Keeps the last listener that is not this collector. If there is none, null is set, which
        // clears the view's listener.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i) != this) {
                original = list.get(i);
            }
        }
        view.setOnTouchListener(original);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ScreenTouchInfo info = new ScreenTouchInfo();
        info.activity = activities.get(v);
        info.view = v.getClass().getName() + "#" + v.getId();
        info.action = event.getActionMasked();
        info.x = event.getRawX();
        info.y = event.getRawY();
        info.pressure = event.getPressure();
        info.time = TimeUtil.getCurrentTimeStr(System.currentTimeMillis());
        screenTouchJSONArray.add(JSON.toJSON(info));
        // The same array is stored again under one key on every touch.
        CacheManager.INSTANCE(context).put("screenTouchInfo", screenTouchJSONArray);

        boolean handled = false;
        // An unwatched view gets no list, so the touch is recorded and reported as not handled.
        List<View.OnTouchListener> list = listeners.get(v);
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i) != this) {
                // All earlier listeners run. The touch counts as handled if any of them returns
                // true.
                handled |= list.get(i).onTouch(v, event);
            }
        }
        return handled;
    }
}
