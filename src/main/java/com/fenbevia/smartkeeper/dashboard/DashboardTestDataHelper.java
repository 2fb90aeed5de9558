package com.fenbevia.smartkeeper.dashboard;

import java.util.Timer;
import java.util.TimerTask;

public class DashboardTestDataHelper {

    /**
     * 延迟后按固定间隔重复执行任务
     */
    public static void loopSendTest(TimerTask timerTask, int delayTimes ,int betweenTimes){

        // Each call makes a new Timer thread, and the timer is not kept anywhere, so it cannot be
        // cancelled.
        Timer timer = new Timer();
        int millsec = betweenTimes;
        timer.schedule(timerTask, delayTimes, millsec);
    }
}
