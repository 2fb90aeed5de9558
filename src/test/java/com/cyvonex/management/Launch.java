package com.cyvonex.management;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start runner: starts the app in its host (Robolectric) the way a launcher does, and shows what a
 * user would see. {@code mvn -q test -Dtest=Launch}, optionally with
 * {@code -Dlaunch.activity=<class>} and {@code -Dlaunch.data=<uri>}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launch {

    /**
     * Opens the launcher activity, or the one named by launch.activity, and follows at most five
     * activities that each one starts in turn. It then prints and screenshots the last one.
     */
    @Test
    public void launch() throws Exception {
        Process process = Host.mainProcess();
        // the app's servers are not here: every host the app calls reaches a local server that answers 404
        MockWebServer servers = new MockWebServer();
        // Every request gets 404 whatever its method or path, so no call waits for an answer that
        // never comes.
        servers.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system pick a free port. The proxy reads it back from getPort(), so it
        // must be built after start.
        servers.start(InetAddress.getLoopbackAddress(), 0);
        Proxy local = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), servers.getPort()));
        // The lambda ignores the URI and returns the same proxy for all of them.
        Host.route(uri -> local);
        // The finally block undoes the route, stops the server and ends the process, even on
        // failure or on the early return.
        try {
            Host.registerRoutes();
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = startIntent(app);
            if (intent == null) {
                System.out.println("No LAUNCHER activity is declared in the manifest.");
                return;
            }
            Activity activity = null;
            // Five hops at most, so screens that keep starting each other cannot loop forever. The
            // loop ends early once nothing new was started.
            for (int i = 0; i < 5 && intent != null; i++) {
                // a device turns to landscape for an activity that asks for it
                if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation
                        == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // The plus sign adds the qualifier to the current ones. It is never taken off
                    // in this run, so later screens stay in landscape too.
                    RuntimeEnvironment.setQualifiers("+land");
                }
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                // Runs main-looper work due within 3 seconds of virtual time, so delayed redirects
                // fire before the next started activity is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                intent = shadowOf(app).getNextStartedActivity();
                // An intent with no component cannot be turned into a class here, so the chain
                // ends at the current screen.
                if (intent != null && intent.getComponent() == null) {
                    intent = null;
                }
            }
            // activity is never null here: intent is non-null on entry, so the loop body runs at
            // least once.
            show(activity);
        } finally {
            Host.route(null);
            servers.shutdown();
            process.destroy();
        }
    }

    /**
     * An empty property counts as absent. A named activity must be a full class name in the app's
     * package. Returns null only when no launcher activity resolves.
     */
    private static Intent startIntent(Application app) {
        String name = System.getProperty("launch.activity");
        String data = System.getProperty("launch.data");
        Intent intent;
        if (name != null && !name.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName(app, name));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                return null;
            }
            // With several launcher activities, the first one the package manager lists is used.
            intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        }
        if (data != null && !data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        return intent;
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("Showing: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A decor view that was never laid out has size 0, and createBitmap rejects a zero width
        // or height, so each is at least 1.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named after the simple class name, so a later run overwrites the earlier
        // screenshot of the same screen.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    /**
     * Depth first. isShown is false when the view or any ancestor is hidden, so a whole hidden
     * subtree is skipped. Buttons and edit fields are TextViews, so their text prints too.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
