package anet.channel;

import android.content.Context;

/**
 * Stand-in for Alibaba awcn's (network SDK) SessionCenter: only init is called; it keeps the
 * application context. There are no network sessions here.
 */
public class SessionCenter {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
