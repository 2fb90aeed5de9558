/*
 * Shows SKMessage entries newest-first in a ListView. The list starts with three entries and gains
 * one every three seconds while the screen is resumed. onCreate fills a list that the adapter
 * shares by reference, and onResume wires the checkbox and scroll listeners and starts a timer
 * that posts new messages to UiHandler. On the main thread, UiHandler numbers each message, puts
 * it at the top, refreshes the list and the count, then either jumps to the newest row or scrolls
 * back to the remembered row.
 */
package com.fenbevia.smartkeeper.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.smartkeeper.dashboard.model.SKMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class DashboardActivity extends AppCompatActivity {

    /**
     * Taken from the shared DashboardEntry; it is null until that entry's service connection has
     * delivered the service.
     */
    private DashboardService dashboardService;
    private Context context;

    private UiHandler uiHandler;
    /**
     * The same list object the adapter reads, kept with the newest message at index 0.
     */
    private ArrayList<SKMessage> datalist;
    private DashboardAdapter dashboardAdapter;
    /**
     * Last id handed out; each new message gets the next value, starting at 1.
     */
    private int skid = 0;
    private boolean scrollAuto = false;
    private TextView tv_unread_num;
    private CheckBox cb_autoscroll;
    private ListView lv_dashboard;
    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * First visible row recorded by the scroll listener and used to return there after a refresh.
     */
    private int lastVisibleItemPosition = 0;
    /**
     * The message timer of the resumed screen; onPause cancels it and the next onResume starts a
     * new one.
     */
    private Timer loopTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        context = this;

        try {
            dashboardService = DashboardEntry.INSTANCE(context).dashboardService;

            uiHandler = new UiHandler();

            datalist = new ArrayList<>();
            // initData clears and fills datalist and returns that same object, so the adapter and
            // the activity share one list.
            dashboardAdapter = new DashboardAdapter(context, initData());

            tv_unread_num = findViewById(R.id.tv_unread_num);
            // Shows 3 here, as initData has already added three entries.
            tv_unread_num.setText(String.format("%d", datalist.size()));

            cb_autoscroll  = findViewById(R.id.cb_autoscroll);

            lv_dashboard = findViewById(R.id.lv_dashboard);
            lv_dashboard.setAdapter(dashboardAdapter);

        }catch (Exception e){
            Logger.printStackTrace(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Listeners are set on every resume, each replacing the one set before.
            cb_autoscroll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    scrollAuto = isChecked;
                }
            });

            lv_dashboard.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_FLING://滑行状态
                            scrollFlag = false;
                            break;
                        case SCROLL_STATE_IDLE://空闲状态
                            scrollFlag = false;
                            if (scrollState == SCROLL_STATE_IDLE) {
                                // When scrolling stops, the top row is remembered, and a toast is
                                // shown at either end of the list.
                                lastVisibleItemPosition = lv_dashboard.getFirstVisiblePosition();
                                if (lv_dashboard.getLastVisiblePosition() == lv_dashboard.getCount() - 1){
                                    Toast.makeText(context,"到底啦~", Toast.LENGTH_SHORT).show();
                                }
                                if (lv_dashboard.getFirstVisiblePosition() == 0){
                                    Toast.makeText(context,"没有更多的数据啦~", Toast.LENGTH_SHORT).show();
                                }
                            }
                            scrollFlag = true;
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL://手指触摸滚动状态
                            scrollFlag = true;
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Whatever the direction, the first visible row becomes the remembered
                    // position.
                    if (firstVisibleItem > lastVisibleItemPosition + 0) {//手指向上拉
                        lastVisibleItemPosition = firstVisibleItem;
                    } else if (firstVisibleItem < lastVisibleItemPosition - 0) {//手指向下拉
                        lastVisibleItemPosition = firstVisibleItem;
                    } else {
                        lastVisibleItemPosition = firstVisibleItem;
                    }
                }
            });

            // The loop is a static helper, so it runs whether or not the service is bound yet.
            loopTimer = DashboardTestDataHelper.loopSendTest(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Runs on the timer's own thread every 3000 ms after a 2000 ms delay, so
                        // it only wraps a fresh SKMessage in a Message with what 1 and leaves view
                        // work to uiHandler.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = new SKMessage();
                        uiHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }
            }, 2000, 3000);

        }catch (Exception e){
            Logger.printStackTrace(e);
        }
    }

    /**
     * 初始化默认的列表内容（增量的形式再加上去，ArrayList最新数据始终在最上面）
     * @return 当前列表内容
     */
    private ArrayList<SKMessage> initData(){

        datalist.clear();
        for (int i = 0;i < 3;i++){
            SKMessage skm = new SKMessage();
            skm.id = ++skid;
            datalist.add(skm);
        }
        // Ids are added as 1, 2, 3 and reversed to 3, 2, 1 so the newest is first.
        Collections.reverse(datalist);
        return datalist;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling ends the timer thread, so no messages arrive while the screen is paused.
        loopTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created in onCreate on the main thread, so it handles messages there and may touch the
     * views.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    // Reversing, appending and reversing again puts the new message first: [3,2,1]
                    // becomes [1,2,3], then [1,2,3,4], then [4,3,2,1].
                    Collections.reverse(datalist);
                    SKMessage skm = (SKMessage) msg.obj;
                    skm.id = ++skid;
                    datalist.add(skm);
                    Collections.reverse(datalist);

                    dashboardAdapter.notifyDataSetChanged();
                    lv_dashboard.setAdapter(dashboardAdapter);

                    if (scrollAuto) {
                        lv_dashboard.setSelection(0);
                    } else {
                        // Posting runs the scroll after this handler returns, once the list has
                        // taken the new data, and takes the user back to the row remembered by the
                        // scroll listener.
                        lv_dashboard.post(new Runnable() {
                            @Override
                            public void run() {
                                lv_dashboard.smoothScrollToPosition(lastVisibleItemPosition);
                            }
                        });
                    }
                    // The count label shows the total number of entries, such as 4 after the first
                    // timer message.
                    tv_unread_num.setText(String.format("%d", datalist.size()));
                }
            }catch (Exception e){
                Logger.printStackTrace(e);
            }
        }
    }



}
