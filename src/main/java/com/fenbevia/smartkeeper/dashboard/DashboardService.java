/*
 * Runs as a bound service whose binder lets callers in the same process reach the service object
 * itself. On creation it gets the notification manager, makes a DashboardTestDataHelper and starts
 * a timer that repeats every 5000 ms after a 2000 ms delay. The other lifecycle methods log their
 * call and defer to Service.
 */
package com.fenbevia.smartkeeper.dashboard;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenbevia.risk.common.Logger;

import java.util.TimerTask;

public class DashboardService extends Service {

    private NotificationManager notificationManager;

    public DashboardTestDataHelper dashboardTestDataHelper;

    /**
     * One binder is made per service instance, so every bind receives the same object.
     */
    private DashboardBinder dashboardBinder = new DashboardBinder();

    @Override
    public IBinder onBind(Intent intent) {


        return dashboardBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("DashboardService.onCreate()");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        /**
         * Test data loop sending
         */
        dashboardTestDataHelper = new DashboardTestDataHelper();

        DashboardTestDataHelper.loopSendTest(new TimerTask() {
            @Override
            public void run() {
            }
        },2000,5000);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.log("DashboardService.onStart()");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("DashboardService.onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        Logger.log("DashboardService.onDestroy()");
        super.onDestroy();
    }

    public class DashboardBinder extends Binder {

        public DashboardService  getService(){
            // Returns the enclosing instance, which lets a caller invoke the service's methods
            // directly.
            return DashboardService.this;
        }
    }





}
