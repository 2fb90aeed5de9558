package com.alibaba.android.arouter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Parameter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cyvonex.android.router.Router;
import com.cyvonex.management.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.cynevel.stee.STEE;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReflectUtilTest {

    public static class Greeter implements IProvider {
        @Override
        public void init(Context context) {
        }

        @STEE
        public String greet(@Parameter(name = "who") String who, @Parameter(name = "from") String from) {
            return "hello " + who + " from " + from;
        }

        public String wave(@Parameter(name = "who") String who) {
            return "wave " + who;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.registerRoutes();
        Router.init(RuntimeEnvironment.getApplication(), null);
        // The provider route is added for this test in group "greet".
        ARouter.getInstance().addRouteGroup(routes -> routes.put("/greet/provider",
                RouteMeta.build(RouteType.PROVIDER, Greeter.class, "/greet/provider", "greet", -1, 0)));
    }

    @Test
    public void invokeProviderCallsTheSteeMethodWithTheQueryParameters() {

        Postcard postcard = Router.getInstance().build("cyvonex://greet/provider?action=greet&from=ann&who=bob");
        // navigation runs first so the postcard carries the provider that invokeProvider calls.
        postcard.navigation();

        assertEquals("hello bob from ann", ReflectUtil.invokeProvider(postcard));
    }

    @Test
    public void extrasServeWithoutAQueryAndOnlySteeMethodsAreCalled() {
        // With no query, action and arguments are taken from the extras.
        Postcard extras = Router.getInstance().build("cyvonex://greet/provider")
                .withString("action", "greet").withString("who", "bob").withString("from", "ann");
        extras.navigation();
        assertEquals("hello bob from ann", ReflectUtil.invokeProvider(extras));

        Postcard unmarked = Router.getInstance().build("cyvonex://greet/provider?action=wave&who=bob");
        Object provider = unmarked.navigation();
        // When the action's method is not marked, invokeProvider returns the provider itself.
        assertSame(provider, ReflectUtil.invokeProvider(unmarked));
    }
}
