package com.ucweb.union.ads.common.request;

import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;

/**
 * One unit of work for FetchStateMachine: it checks cache and reuse first, then fetches
 * getRequest() and reports the result through the handle callbacks.
 */
public interface Fetchable {

    /**
     * 判断当前数据是否可以复用
     */
    boolean isReusable();

    /**
     * 判断是否有缓存数据
     */
    boolean isCached();

    /**
     * 获取数据唯一标识
     */
    String getKey();

    /**
     * 获取请求
     */
    Request getRequest();

    /**
     * 回调 失败
     */
    void handleFailure(Request req, NetException e);

    /**
     * 回调 成功
     */
    boolean handleResponse(Response resp);

    /**
     * Returns a source label for this fetch; FetchStateMachine never reads it.
     */
    String getSource();
}
