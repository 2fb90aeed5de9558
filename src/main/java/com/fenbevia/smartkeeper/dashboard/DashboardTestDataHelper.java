package com.fenbevia.smartkeeper.dashboard;

import java.util.Timer;
import java.util.TimerTask;

public class DashboardTestDataHelper {

    /**
     * 延迟后按固定间隔重复执行任务
     * @return the new timer; cancelling it ends the task and the timer's thread
     */
    public static Timer loopSendTest(TimerTask timerTask, int delayTimes ,int betweenTimes){

        // Each call makes a new Timer thread, which runs until the caller cancels the timer.
        Timer timer = new Timer();
        timer.schedule(timerTask, delayTimes, betweenTimes);
        return timer;
    }
}
