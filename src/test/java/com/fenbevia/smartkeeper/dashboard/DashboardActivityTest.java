package com.fenbevia.smartkeeper.dashboard;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevia.smartkeeper.dashboard.model.SKMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashboardActivityTest {

    /** The ids run down from the newest at the top, and the count shows how many there are. */
    private static int assertNewestFirst(ListView list, TextView count) {
        int size = list.getAdapter().getCount();
        for (int i = 0; i < size; i++) {
            assertEquals(size - i, ((SKMessage) list.getAdapter().getItem(i)).id);
        }
        assertEquals(String.valueOf(size), count.getText().toString());
        return size;
    }

    /** Lays the list out with room for less than a row, so that it has to scroll. */
    private static void layOutOneRow(ListView list) {
        int width = Math.max(list.getWidth(), 100);
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 40);
    }

    /** Waits for the service's timer (real time) to post the next message, then runs it. */
    private static void nextMessage() throws InterruptedException {
        Thread.sleep(3100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardListsTheServiceMessagesNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host's part of binding: Android creates the service and hands over its binder
        DashboardService service = Robolectric.setupService(DashboardService.class);
        Intent bind = new Intent(app, DashboardService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DashboardService.class), service.onBind(bind));
        DashboardEntry.INSTANCE(app).initializer();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DashboardEntry.INSTANCE(app).dashboardService);

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(Constant.ACTION_DASHBOARD)).setup().get();
        ListView list = activity.findViewById(R.id.lv_dashboard);
        TextView count = activity.findViewById(R.id.tv_unread_num);
        // 3 seeded messages, plus any the timer posted while the screen was starting
        int shown = assertNewestFirst(list, count);
        assertTrue(shown >= 3);

        nextMessage();
        int more = assertNewestFirst(list, count);
        assertTrue(more > shown);

        // with auto-scroll on, a new message brings the list back to its top
        ((CheckBox) activity.findViewById(R.id.cb_autoscroll)).setChecked(true);
        list.setSelection(3);
        layOutOneRow(list);
        assertTrue(list.getFirstVisiblePosition() > 0);
        nextMessage();
        assertTrue(assertNewestFirst(list, count) > more);
        layOutOneRow(list);
        assertEquals(0, list.getFirstVisiblePosition());

        // a row shows the time its message was made
        SKMessage older = (SKMessage) list.getAdapter().getItem(1);
        older.date -= 3_600_000;
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(older.date)),
                ((TextView) row.findViewById(R.id.lv_item_tv_date)).getText().toString());
    }

    @Test
    public void messagesComeBeforeTheServiceIsBoundAndPauseWithTheScreen() throws Exception {
        DashboardEntry.INSTANCE(RuntimeEnvironment.getApplication()).dashboardService = null;
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(Constant.ACTION_DASHBOARD)).setup();
        ListView list = controller.get().findViewById(R.id.lv_dashboard);
        TextView count = controller.get().findViewById(R.id.tv_unread_num);
        nextMessage();
        assertTrue(assertNewestFirst(list, count) > 3);

        // no message while paused; after resuming, one timer posts again
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = assertNewestFirst(list, count);
        nextMessage();
        assertEquals(shown, assertNewestFirst(list, count));
        controller.resume();
        nextMessage();
        assertEquals(shown + 1, assertNewestFirst(list, count));
        controller.pause().stop().destroy();
    }
}
