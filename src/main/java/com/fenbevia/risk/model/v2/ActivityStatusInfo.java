/*
 * Serializable snapshot of an active app, held entirely as strings: name, time, page title, and
 * calling package and activity.
 */
package com.fenbevia.risk.model.v2;

import java.io.Serializable;

public class ActivityStatusInfo implements Serializable {

    // 活跃状态的APP名称
    public String name;
    public String time;
    // 活跃状态的页面title
    public String title;
    // 包名
    public String callingPackage;
    public String callingActivity;
}
