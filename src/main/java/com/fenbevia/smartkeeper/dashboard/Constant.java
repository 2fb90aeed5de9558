/*
 * Holds the action and service name strings shared by the dashboard package.
 */
package com.fenbevia.smartkeeper.dashboard;

public class Constant {

    public static final String ACTION_DASHBOARD = "com.fenbevia.smartkeeper.ACTION_DASHBOARD";

    public static final String INTENT_DASHBOARD_SERVICE = "com.fenbevia.smartkeeper.DashboardService";
}
