package com.fenbevia.risk.common.util;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;

public class ViewUtil {

    /**
     * Adds every view under the group (the group's children, depth first) to the list.
     */
    public static void traversalView(List<View> list, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // The group itself is not added, only what lies under it.
            list.add(child);
            if (child instanceof ViewGroup) {
                traversalView(list, (ViewGroup) child);
            }
        }
    }

    /**
     * The touch listener set on the view (View.mListenerInfo.mOnTouchListener), or null.
     */
    public static View.OnTouchListener getOnTouchListener(View view) throws Exception {
        // Reads hidden View fields by reflection. Throws if those fields are absent on the running
        // platform.
        Field listenerInfoField = View.class.getDeclaredField("mListenerInfo");
        listenerInfoField.setAccessible(true);
        Object listenerInfo = listenerInfoField.get(view);
        // If there is no listener info object, there is no touch listener either.
        if (listenerInfo == null) {
            return null;
        }
        Field touchField = listenerInfo.getClass().getDeclaredField("mOnTouchListener");
        touchField.setAccessible(true);
        return (View.OnTouchListener) touchField.get(listenerInfo);
    }
}
