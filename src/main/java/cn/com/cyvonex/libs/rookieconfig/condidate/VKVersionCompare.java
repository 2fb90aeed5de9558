package cn.com.cyvonex.libs.rookieconfig.condidate;

/**
 * 版本号比较: 按 "." 分段逐段按数字比较, 缺少的段按 0 计 ("2.10" > "2.9", "1.0" == "1")
 */
public class VKVersionCompare extends VKDefCandidateCompare {

    @Override
    public boolean equals(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) == 0;
    }

    @Override
    public boolean equalsNot(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) != 0;
    }

    @Override
    public boolean greater(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) > 0;
    }

    @Override
    public boolean greaterEquals(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) >= 0;
    }

    @Override
    public boolean less(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) < 0;
    }

    @Override
    public boolean lessEquals(String clientValue, String serverValue) {
        return compare(clientValue, serverValue) <= 0;
    }

    /**
     * fuzzy and fuzzyNot stay false from the parent. Each segment must be a plain integer: null,
     * "", "1.0-beta" or a value past int range throw instead of comparing.
     */
    private static int compare(String clientValue, String serverValue) {
        String[] client = clientValue.split("\\.");
        String[] server = serverValue.split("\\.");
        for (int i = 0; i < Math.max(client.length, server.length); i++) {
            int c = i < client.length ? Integer.parseInt(client[i]) : 0;
            int s = i < server.length ? Integer.parseInt(server[i]) : 0;
            if (c != s) {
                return c < s ? -1 : 1;
            }
        }
        return 0;
    }
}
