package com.cyvonex.libs.hyper.webview;

/**
 * 非桥 url 先交给拦截器, 拦截器处理后调用 setShouldContinueProcess(false) 则 WebView 不再加载
 */
public interface UrlInterceptor {
    Url intercept(Url url);

    class Url {
        private final String url;
        /**
         * Defaults to true, so an interceptor that only reads the url still lets the WebView load
         * it.
         */
        private boolean shouldContinueProcess = true;

        public Url(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public boolean isShouldContinueProcess() {
            return shouldContinueProcess;
        }

        public void setShouldContinueProcess(boolean shouldContinueProcess) {
            this.shouldContinueProcess = shouldContinueProcess;
        }
    }
}
