package me.lanvitia.lib.tracker.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerTest {

    @Test
    public void initTrackAndFlushReachTheAnalyticsSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mode.Debug is expected to reach the SDK as DEBUG_ONLY, which the first assertion checks.
        Tracker.init(app, new TrackerConfig("http://analytics.example/sa", "http://analytics.example/conf", Mode.Debug));
        Tracker.track(app, "play", new JSONObject().put("course", "c1"));
        // The stub moves queued events to flushed only on flush, so without this call the last
        // assertion sees an empty list.
        Tracker.flush(app);

        // The stub looks the instance up by application context; if init registered none, its
        // empty instance comes back and the URL and mode checks fail.
        SensorsDataAPI api = SensorsDataAPI.sharedInstance(app);
        assertEquals(SensorsDataAPI.DebugMode.DEBUG_ONLY, api.debugMode);
        assertEquals("http://analytics.example/sa", api.serverUrl);
        assertEquals("[{\"event\":\"play\",\"properties\":{\"course\":\"c1\"}}]", api.flushed.toString());
    }
}
