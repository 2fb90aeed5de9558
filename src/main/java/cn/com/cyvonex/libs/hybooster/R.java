package cn.com.cyvonex.libs.hybooster;

public final class R {

    private R() {
        // Empty
    }

    public static final class string {

        public static final int app_name = 0x7f100040;

        private string() {
            // Empty
        }
    }
}
