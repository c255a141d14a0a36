/*
 * Logs each request on entry and again on completion with its elapsed milliseconds. preHandle
 * stores the start time in a per-thread slot, and afterCompletion reads and clears it on the same
 * thread, so the two calls must pair up.
 */
package me.kiwi.frwk.mvc.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import me.kiwi.frwk.webmvc.kit.IPKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.NamedThreadLocal;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * <p>
 * 处理请求日志
 * </p>
 */
public class StopWatchHandlerInterceptor extends HandlerInterceptorAdapter {

    private static final Logger log = LoggerFactory.getLogger(StopWatchHandlerInterceptor.class);

    /**
     * This is one field on the interceptor, but it holds a value per thread, so concurrent
     * requests don't overwrite each other's start time.
     */
    private NamedThreadLocal<Long> startTimeThreadLocal = new NamedThreadLocal<Long>("TIME_SPENT");

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        log.info("{}\t{} {} by {} with {}", IPKit.getIpAddr(request), request.getMethod(),
                request.getRequestURI(), getUserName(request), request.getContentType());

        long beginTime = System.currentTimeMillis();
        // 线程绑定变量（该数据只有当前请求的线程可见）
        startTimeThreadLocal.set(beginTime);

        // Returning true lets the handler run, and Spring calls afterCompletion only for
        // interceptors whose preHandle returned true.
        return true;// continue the flow
    }


    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {
        long endTime = System.currentTimeMillis();
        // 得到线程绑定的局部变量
        long beginTime = startTimeThreadLocal.get();
        // Cleared because servlet threads are reused, so a stale start time would otherwise stay
        // bound to the thread for a later request.
        startTimeThreadLocal.remove();
        // For example, a start of 1000 and an end of 1250 log 250ms.
        long consumeTime = endTime - beginTime;

        log.info("{}\t{} {} by {} with {} consume {}ms", IPKit.getIpAddr(request),
                request.getMethod(), request.getRequestURI(), getUserName(request),
                request.getContentType(), consumeTime);

    }

    private String getUserName(HttpServletRequest request) {
        // Every request is logged as anonymous, and the request is not read.
        return "[anonymous]";
    }


}
