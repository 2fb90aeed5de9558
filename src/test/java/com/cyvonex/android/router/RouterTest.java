package com.cyvonex.android.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvonex.management.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterTest {
    /**
     * Static so the route tables are registered and the router started only once across tests.
     */
    private static boolean started;

    /** Registers the generated tables once and starts the router as the app does. */
    static void start() throws Exception {
        if (!started) {
            started = true;
            Host.registerRoutes();
            Router.init(RuntimeEnvironment.getApplication(), null);
        }
    }

    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        // Router is a singleton, so registrations are cleared to keep them from reaching the next
        // test.
        Router.getInstance().pathReplaceServiceMap.clear();
        Router.getInstance().degradeStrategyMap.clear();
    }

    @Test
    public void longestRegisteredPrefixReplacesThePath() {
        // Both prefixes match "/shop/item/5", and the longer one, "/shop/item", wins.
        Router.getInstance().registPathReplaceService("/shop", uri -> Uri.parse("cyvonex://mall/list"));
        Router.getInstance().registPathReplaceService("/shop/item", uri -> Uri.parse("cyvonex://goods/detail?" + uri.getQuery()));

        // The replacement keeps the query id=5, and the result takes the __router__group form with
        // group "goods".
        Postcard postcard = Router.getInstance().build("cyvonex://shop/item/5?id=5");

        assertEquals("/goods/detail", postcard.getPath());
        assertEquals("goods", postcard.getGroup());
        assertEquals("cyvonex://__router__group/goods/detail?id=5", postcard.getUri().toString());
    }

    @Test
    public void lostRouteGoesToTheRegisteredDegradeStrategy() {
        Uri[] degraded = new Uri[1];
        Router.getInstance().registDegradeService("/shop", uri -> degraded[0] = uri);

        assertNull(Router.getInstance().build("cyvonex://shop/item?id=5").navigation());

        assertEquals("cyvonex://shop/item?id=5", String.valueOf(degraded[0]));
    }

    @Test
    public void unmatchedPathsFallBackToTheDefaultStrategies() {
        // An unregistered cyvonex path becomes the __router__group form. A web URL is left
        // unchanged.
        assertEquals("cyvonex://__router__group/shop/item",
                Router.getInstance().build("cyvonex://shop/item").getUri().toString());
        assertEquals("https://www.example.com/shop",
                Router.getInstance().build("https://www.example.com/shop").getUri().toString());

        Router.getInstance().registPathReplaceService("/shop", uri -> Uri.parse("cyvonex://mall/list"));
        // "" matches any path. "/shop" does not match "/shopping/cart", so prefixes match whole
        // path segments, not text.
        Router.getInstance().registPathReplaceService("", uri -> Uri.parse("cyvonex://home/index"));
        assertEquals("/home/index", Router.getInstance().build("cyvonex://shopping/cart").getPath());

        Uri[] degraded = new Uri[2];
        Router.getInstance().registDegradeService("/shop", uri -> degraded[0] = uri);
        Router.getInstance().registDegradeService("", uri -> degraded[1] = uri);
        // The degrade strategy receives the URI with the extras appended as a query, here id=7.
        Router.getInstance().build("cyvonex://shopping/cart").withString("id", "7").navigation();
        assertNull(degraded[0]);
        assertEquals("cyvonex://shopping/cart?id=7", String.valueOf(degraded[1]));
    }

    @Test
    public void externalAccessToARouteWithoutTheFlagIsInterrupted() throws Exception {
        // The route's last argument is 0, so it lacks OUTTERVISIT, and a request flagged as
        // external must be interrupted with "ERROR: Permission denied !".
        ARouter.getInstance().addRouteGroup(routes -> routes.put("/secure/page",
                RouteMeta.build(RouteType.ACTIVITY, Activity.class, "/secure/page", "secure", -1, 0)));
        CountDownLatch done = new CountDownLatch(1);
        Postcard[] interrupted = new Postcard[1];

        Router.getInstance().build("cyvonex://secure/page?" + Constant.FLAG_EXTERNAL_ACCESS + "=true")
                .navigation(RuntimeEnvironment.getApplication(), new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        done.countDown();
                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {
                        interrupted[0] = postcard;
                        done.countDown();
                    }
                });

        // Interception finishes asynchronously, so the test waits on the latch for up to 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("ERROR: Permission denied !", ((Throwable) interrupted[0].getTag()).getMessage());
    }

    @Test
    public void externalAccessToARouteWithTheFlagArrives() throws Exception {
        ARouter.getInstance().addRouteGroup(routes -> routes.put("/open/page", RouteMeta.build(RouteType.ACTIVITY,
                Activity.class, "/open/page", "open", -1, InnerInterceptorFlag.OUTTERVISIT)));
        CountDownLatch done = new CountDownLatch(1);

        Router.getInstance().build("cyvonex://open/page?" + Constant.FLAG_EXTERNAL_ACCESS + "=true")
                .navigation(RuntimeEnvironment.getApplication(), new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        done.countDown();
                    }
                });

        // The main looper is run up to 200 times, 100 ms apart, because arrival needs main-thread
        // work before the activity starts.
        for (int i = 0; i < 200 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aTargetWhoseWaitingNavigationWasTakenAnswersFalse() {
        InterceptorCacheStack.getInstance().push("/secure/page", new Postcard(), new InterceptorCallback() {
            @Override
            public void onContinue(Postcard postcard) {
            }

            @Override
            public void onInterrupt(Throwable exception) {
            }
        });

        // doContinue takes the waiting navigation, so a later doInterrupt for the same target
        // finds nothing and returns false.
        assertTrue(InterceptorCacheStack.getInstance().doContinue("/secure/page"));
        assertFalse(InterceptorCacheStack.getInstance().doInterrupt("/secure/page", "late"));
    }
}
