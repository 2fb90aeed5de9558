/*
 * Keeps one shared instance that binds DashboardService when initializer runs and holds the
 * service reference the connection hands back. That reference is null before the connection
 * arrives and after the service disconnects, and the other lifecycle hooks only defer to
 * AbstractApply.
 */
package com.fenbevia.smartkeeper.dashboard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractApply;

/**
 * Dashboard的一级入口
 */
public class DashboardEntry extends AbstractApply {

    private static DashboardEntry dashboardEntry;

    public DashboardService dashboardService = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log("DashboardActivity.onServiceConnected()");
            // The cast holds because the service's onBind returns its DashboardBinder.
            dashboardService = ((DashboardService.DashboardBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("DashboardActivity.onServiceDisconnected()");
            dashboardService = null;
        }
    };

    /**
     * Make constructor private
     */
    private DashboardEntry(Context context){
        super(context);
    }

    /**
     * 获取实例
     */
    public static DashboardEntry INSTANCE(Context context){
        // Only the first call creates the instance, so the context from that call is the one kept.
        if (dashboardEntry == null){
            dashboardEntry = new DashboardEntry(context);
        }
        return dashboardEntry;
    }


    @Override
    public void initializer() {
        super.initializer();

        Intent intent = new Intent(context,DashboardService.class);
        // BIND_AUTO_CREATE creates the service if needed; bindService returns before the
        // connection callback, so dashboardService is still null right after this.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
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
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }
}
