/*
 * Process-wide slot for the RookieConfig that RLog consults, null until setInstance is called.
 */
package cn.com.cyvonex.libs.rookieconfig;

public class RookieConfigHolder {

    private static RookieConfig INSTANCE;

    public static RookieConfig getInstance() {
        return INSTANCE;
    }

    public static void setInstance(RookieConfig INSTANCE) {
        RookieConfigHolder.INSTANCE = INSTANCE;
    }
}
