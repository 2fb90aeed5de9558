/*
 * Follows the whole application's activity lifecycle as one shared listener. It keeps its own
 * stack of activities, counts started activities to tell foreground from background, and passes
 * each resumed activity to ActivityCollector. On each resume it walks the content view tree and
 * puts ScreenTouchCollector on views that are not focusable in touch mode, recording them by id;
 * each pause removes those listeners and empties both collections, so resume and pause must
 * alternate. If the first created activity is not the launcher activity, the app is restarted at
 * the launcher.
 */
package com.fenbevia.risk.sdkv2.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenbevia.risk.CollectManager;
import com.fenbevia.risk.collector.ActivityCollector;
import com.fenbevia.risk.collector.ScreenTouchCollector;
import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.util.PermissionUtil;
import com.fenbevia.risk.common.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * Activity生命周期监听器
 */
public class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Created on the first INSTANCE call; the method is not synchronized, and the context from
     * that first call is the one kept.
     */
    private static ActivityLifeCycleListener activityLifeCycleListener;
    /**
     * Weak, so the listener does not keep a finished activity alive; getCurrentActivity can
     * therefore return null.
     */
    private WeakReference<Activity> currentActivityWeakRef;
    /**
     * Created in addActivity, so it is null until the first onActivityCreated and again after
     * finishAllActivity; it holds activities until onActivityDestroyed removes them.
     */
    private Stack<Activity> activities;
    private ActivityCollector activityCollector;
    private Context context;
    /**
     * appStatus moves from unknown to live in the first onActivityCreated and never changes back,
     * so the launcher check runs once per process.
     */
    private final int APP_STATUS_UNKNOWN = -1; //未知
    private final int APP_STATUS_LIVE = 0; //存活

    private int appStatus; //APP状态 0>存活 -1>未知
    /**
     * Starts true so the first onActivityStarted does not start the collector; it restarts only
     * after onActivityStopped has set this to false.
     */
    private boolean isForground; //是否在前台
    private int appCount; //APP计数
    /**
     * Keyed by view id, so views sharing an id, including all views without one (which report
     * View.NO_ID), are handled only once per resume.
     */
    private HashMap<Integer, View> viewMonitorMap;
    /**
     * Holds the views found at resume until onActivityPaused uses and empties it.
     */
    private List<View> viewList;

    /**
     * 构造函数
     */
    private ActivityLifeCycleListener(Context context) {
        try {
            // The collector is looked up by class name; if this throws, the assignments after it
            // are skipped and those fields keep their defaults.
            activityCollector = (ActivityCollector) CollectManager.INSTANCE(context).getCollector("com.fenbevia.risk.collector.ActivityCollector");
            this.context = context;
            appStatus = APP_STATUS_UNKNOWN;
            isForground = true;
            appCount = 0;
            viewMonitorMap = new HashMap<Integer, View>();
            viewList = new ArrayList<View>();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

    }

    /**
     * 返回单例对象
     *
     * @return 对象
     */
    public static ActivityLifeCycleListener INSTANCE(Context context) {
        // Later calls return the existing object and ignore the context they pass.
        if (activityLifeCycleListener == null) {
            activityLifeCycleListener = new ActivityLifeCycleListener(context);
        }
        return activityLifeCycleListener;
    }

    /**
     * 注册
     *
     * @param application 对象
     */
    public void register(Application application) {
        try {

            application.registerActivityLifecycleCallbacks(this);
            // The collector is initialized only after registration succeeds; an exception from
            // registration skips it.
            activityCollector.initializer();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * 卸载
     *
     * @param application 对象
     */
    public void remove(Application application) {
        try {

            application.unregisterActivityLifecycleCallbacks(this);
            // Unregistering first means no further callbacks reach the collector after finalizer
            // runs.
            activityCollector.finalizer();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        try {
            /** 添加至活动管理栈 **/
            addActivity(activity);
            /** 正常显示活动信息 **/
            Logger.log("onActivityCreated() ->> " + activity.getComponentName());
            /** 判断是否需要切换活动 **/
            if (appStatus == APP_STATUS_UNKNOWN) {
                /** 一次设置、不需改变 **/
                appStatus = APP_STATUS_LIVE;
                /** 获取启动活动 **/
                Intent launcherIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                // getLaunchIntentForPackage can return null for a package without a launcher
                // activity; the exception then lands in the catch below, and because appStatus is
                // already live, the check is not tried again.
                String launcherClassName = launcherIntent.getComponent().getClassName();
                String currentClassName = activity.getComponentName().getClassName();
                // Example: a recreated process that opens a detail activity first sees different
                // names, so the launcher is started with CLEAR_TOP and this activity is finished;
                // when the names match, the return skips the bundle check below.
                if (!TextUtils.isEmpty(launcherClassName) && !launcherClassName.equals(currentClassName)) {
                    /** 至加入栈中的第一个活动进行跳转 -> 重启APP **/
                    Logger.log("launcher ClassName --> " + launcherClassName);
                    Logger.log("current ClassName --> " + currentClassName);
                    /** 重启动 **/
                    launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(launcherIntent);
                    /** 结束当前活动 **/
                    activity.finish();
                } else {
                    /** 无需跳转 **/
                    return;
                }

            }
            // The bundle is the one filled by onActivitySaveInstanceState when the activity is
            // recreated from saved state; this is also reached after the restart branch above.
            if (bundle != null) {
                /** 处理异常情况下、APP重启自动回复的数据 **/
                boolean b = bundle.getBoolean("saveStateKey", false);
                // localTime is the wall-clock time, in milliseconds, at which the state was saved.
                if (b) {
                    Logger.log("localTime --> " + bundle.getLong("localTime"));
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {

            appCount++;
            // Runs on every start while the stack holds exactly one activity, not only on the
            // first start, so the permission check can repeat.
            if (activities.size() == 1) {

                Logger.log("onActivityStarted() ->> verifyStoragePermissions");
                PermissionUtil.verifyStoragePermissions(activity);
            }

            // Only a start after appCount fell to zero in onActivityStopped passes here, so the
            // collector restarts once per return from background.
            if (!isForground) {
                /** 切换至前台 **/
                isForground = true;
                /** 开启收集 **/
                try {
                    activityCollector.start();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                /** 显示信息 **/
                Logger.log("onActivityStarted() ->> app into forground");
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            /** 保持当前活动信息(活动不结束的状态下) **/
            setCurrentActivity(activity);
            /** 保持当前最上层活动信息 **/
            setTopActivity(activity);
            /** 将活动交给ActivityCollector **/
            activityCollector.add(activity);

            // Checked on each resume, so the dialog appears again on every resume while the
            // developer setting stays on.
            checkAlwaysFinishActivities();

            // The first child of android.R.id.content is the root of the layout the activity set,
            // and the traversal starts there.
            ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) {

                ViewGroup viewGroup = (ViewGroup) content.getChildAt(0);
                if (viewGroup != null) {

                    // viewList was emptied at the last pause, so it carries no views from an
                    // earlier activity into this walk.
                    ViewUtil.traversalView(viewList, viewGroup);

                    View monitorNode;
                    for (int i = 0; i < viewList.size(); i++) {
                        monitorNode = viewList.get(i);
                        // A view whose id is already in the map is skipped, so two views sharing
                        // an id get only the first registration.
                        if (!viewMonitorMap.containsKey(monitorNode.getId())) {
                            /** 记录监听 **/
                            viewMonitorMap.put(monitorNode.getId(), monitorNode);
                            /** 只收集触摸模式下不可获取焦点的组件相关操作信息 **/
                            if (!monitorNode.isFocusableInTouchMode()) {
                                /** 触屏监听器 **/
                                try {

                                    // The view's own listener, as read by ViewUtil, and the
                                    // collector are both registered with ScreenTouchCollector
                                    // before setOnTouchListener replaces the view's listener; read
                                    // after that call, the original could no longer be obtained.
                                    ScreenTouchCollector.INSTANCE(context).addOnTouchListener(activity, monitorNode, ViewUtil.getOnTouchListener(monitorNode));
                                    ScreenTouchCollector.INSTANCE(context).addOnTouchListener(activity, monitorNode, ScreenTouchCollector.INSTANCE(context));
                                    monitorNode.setOnTouchListener(ScreenTouchCollector.INSTANCE(context));
                                } catch (Exception e) {
                                    Logger.printStackTrace(e);
                                }
                                /** 显示注册信息 **/
                                Logger.info(String.format(">>> register (%02d) ->>> %s %s, %s", i, monitorNode.toString(), monitorNode.isFocusable(), monitorNode.isFocusableInTouchMode()));
                            }
                        } else {
                            /** 显示已经有过注册了、就不再进行重复注册 **/
                            Logger.info(String.format(">>> has been registed (%02d) ->>> %s %s, %s", i, monitorNode.toString(), monitorNode.isFocusable(), monitorNode.isFocusableInTouchMode()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    private void checkAlwaysFinishActivities() {

        // Settings.Global exists only from API 17, hence the version check; a value of 1 means the
        // developer option that destroys activities on leaving them is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Settings.Global.getInt(context.getContentResolver(), "always_finish_activities", 0) == 1) {

            // The dialog is built with the stored context, not with the resumed activity.
            new AlertDialog.Builder(context).setMessage("由于您已开启'不保留活动',导致i呼部分功能无法正常使用.我们建议您点击左下方'设置'按钮," + "在'开发者选项'中关闭'不保留活动'功能.").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            }).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // This action opens the system developer options screen, where the user can
                    // turn the setting off.
                    Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS" //进入开发者选项设置界面
                    );
                    context.startActivity(intent);
                }
            }).create().show();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            Logger.log("app activity change");
            // The id map is cleared so each watched view is handled once; both are cleared again
            // after the loop for the next resume.
            viewMonitorMap.clear();
            // The walk uses the same viewList and id rule as the resume pass, so it removes
            // listeners from exactly the views that were registered there.
            for (int i = 0; i < viewList.size(); i++) {
                View monitor = viewList.get(i);
                if (!viewMonitorMap.containsKey(monitor.getId())) {
                    /** 记录监听 **/
                    viewMonitorMap.put(monitor.getId(), monitor);
                    /** 只处理触摸模式下不可获取焦点的组件 **/
                    if (!monitor.isFocusableInTouchMode()) {
                        /** 删除对触屏监听器 **/
                        try {

                            // Removes ScreenTouchCollector's registration for this view.
                            ScreenTouchCollector.INSTANCE(context).delOnTouchListener(monitor);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                        /** 显示删除信息 **/
                        Logger.info(String.format(">>> remove (%02d) ->>> %s %s, %s", i, monitor.toString(), monitor.isFocusable(), monitor.isFocusableInTouchMode()));
                    }
                } else {
                    /** 显示已经删除过了、就不再重复删除 **/
                    Logger.info(String.format(">>> has been removed (%02d) ->>> %s %s, %s", i, monitor.toString(), monitor.isFocusable(), monitor.isFocusableInTouchMode()));
                }
            }
            // Both collections are emptied so the next resume registers its views from scratch.
            viewList.clear();
            viewMonitorMap.clear();
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // The collector is not stopped here; the background state only makes the next
            // onActivityStarted restart it.
            appCount--;
            if (appCount <= 0) {
                isForground = false;
                /** 显示信息 **/
                Logger.log("onActivityStopped() ->> app into background ");
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        try {
            // These keys are read back in onActivityCreated when the activity is recreated from
            // this bundle.
            bundle.putBoolean("saveStateKey", true);
            bundle.putLong("localTime", System.currentTimeMillis());
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // Without this, the stack would keep a strong reference to the destroyed activity.
            removeActivity(activity);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /******************************************/

    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (currentActivityWeakRef != null) {
            currentActivity = currentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivityWeakRef = new WeakReference<Activity>(activity);
    }

    /******************************************/

    public void addActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }

        // Stack.search returns the 1-based distance from the top, or -1 when the activity is
        // absent, so an activity is never pushed twice.
        if (activities.search(activity) == -1) {

            activities.push(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities != null && activities.size() > 0) {
            activities.remove(activity);
        }
    }

    /**
     * Example: with stack [A, B] and B on top, resuming A gives search(A) = 2, so A is removed and
     * pushed, giving [B, A]; a null or empty stack is left unchanged.
     */
    public void setTopActivity(Activity activity) {
        if (activities != null && activities.size() > 0) {
            /** 放到顶层 **/
            if (activities.search(activity) == -1) {
                activities.push(activity);
                return;
            }
            /** 检查是否需要移动 **/
            if (activities.search(activity) != 1) {
                activities.remove(activity);
                activities.push(activity);
            }
        }
    }

    /** 返回栈顶的活动 **/
    public Activity getTopActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.peek();
        }
        return null;
    }

    public boolean isTopActivity(Activity activity) {
        // The caller must ensure the stack holds an activity: peek throws EmptyStackException on
        // an empty stack, and a null stack throws as well.
        return activity.equals(activities.peek());
    }

    /** 结束当前的活动 **/
    public void finishTopActivity() {
        if (activities != null && activities.size() > 0) {
            // The activity is popped before finish, so removeActivity later finds nothing to
            // remove when it is destroyed.
            Activity activity = activities.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /** 结束所有的活动 **/
    public void finishAllActivity() {
        if (activities != null && activities.size() > 0) {
            while (!activities.empty()) {
                Activity activity = activities.pop();
                if (activity != null) {
                    activity.finish();
                }
            }
            activities.clear();
            // Set to null so the next addActivity creates a new stack; until then getActivityStack
            // returns null.
            activities = null;
        }
    }

    /******************************************/
    public Stack<Activity> getActivityStack() {
        // Returns the live stack rather than a copy, so changes by the caller affect this
        // listener's tracking.
        return activities;
    }

}
