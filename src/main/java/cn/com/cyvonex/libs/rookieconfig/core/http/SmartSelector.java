/*
 * Singleton selector with a fixed group size of six. Its Dispatcher splits each group between HTTP
 * and long-chain sends in proportion to the given counts. showUseHttp hands out HTTP and
 * long-chain turns at random, bounded by each side's share.
 */
package cn.com.cyvonex.libs.rookieconfig.core.http;

import java.util.Random;

/**
 * desc   : 配比选择器
 */

 public class SmartSelector {

    private static final SmartSelector INSTANCE = new SmartSelector();
    /**
     * Group size; the http and longChain shares of every Dispatcher add up to this value.
     */
    private static final int GROUP_MAX = 6;
    private Dispatcher mCurrentDispatcher;
    private Dispatcher mNextDispatcher;
    private int mSendRequestGroupMax;

    private SmartSelector() {
        mCurrentDispatcher = null;
        mNextDispatcher = null;
        mSendRequestGroupMax = GROUP_MAX;
    }

    public static SmartSelector getInstance() {
        return INSTANCE;
    }

    /**
     * 设置http与long chain的组份，目前为空实现
     *
     * @param httpGroupCount http 消息的组份
     * @param longChainGroupCount long chain 消息的组份
     */
    public void setInitDispatcherParams(int httpGroupCount, int longChainGroupCount) {
    }

    public static class Dispatcher {
        public int http;
        public int longChain;
        /**
         * Turns already handed out to each side.
         */
        private int mUsedHttp;
        private int mUsedLongChain;
        private Random mRandom = new Random();

        public Dispatcher(int httpCount, int longChainCount) {

            // For example, counts 3 and 1 give round(0.75*6)=round(4.5)=5 HTTP slots and 1
            // long-chain slot. The clamp keeps at least one slot for each side, so 6:0 becomes 5:1
            // and 0:4 becomes 1:5.
            int httpRate = Math.round((float) httpCount / (httpCount + longChainCount) * GROUP_MAX);
            if (httpRate >= GROUP_MAX) {
                httpRate = GROUP_MAX - 1;
            } else {
                if (httpRate == 0) {
                    httpRate = 1;
                }
            }

            http = httpRate;
            longChain = GROUP_MAX - httpRate;
        }


        /**
         * 随机告知 是否现在用http
         *
         * @return 是否需要发送http， 反之long chain
         */
        public boolean showUseHttp() {
            // While HTTP slots remain, HTTP is chosen with probability http/6, and otherwise long
            // chain is chosen if it still has slots. The counters are never reset, so once both
            // quotas are used up every call returns true and increments mUsedHttp.
            if (mUsedHttp < http) {
                if (mRandom.nextInt(GROUP_MAX) < http) {
                    mUsedHttp++;
                    return true;
                } else {
                    if (mUsedLongChain < longChain) {
                        mUsedLongChain++;
                        return false;
                    } else {
                        mUsedHttp++;
                        return true;
                    }
                }
            } else {
                if (mUsedLongChain < longChain) {
                    mUsedLongChain++;
                    return false;
                } else {
                    mUsedHttp++;
                    return true;
                }
            }
        }

        @Override
        public String toString() {
            return "http count : long_chain count = " + http + ":" + longChain;
        }
    }


}
