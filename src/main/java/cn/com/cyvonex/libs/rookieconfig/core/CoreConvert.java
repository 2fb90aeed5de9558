package cn.com.cyvonex.libs.rookieconfig.core;

import cn.com.cyvonex.libs.rookieconfig.core.http.CoreHttpRequest;
import cn.com.cyvonex.libs.rookieconfig.core.http.CoreHttpResponse;

/**
 * 框架数据与长链网关数据的转换器
 *
 * @param <U> 框架的请求
 * @param <D> 框架的响应
 */
public interface CoreConvert<U, D> {

    CoreHttpRequest convertToU(U u);

    /**
     * convertToD receives the original request along with the response.
     */
    D convertToD(U u, CoreHttpResponse response);
}
