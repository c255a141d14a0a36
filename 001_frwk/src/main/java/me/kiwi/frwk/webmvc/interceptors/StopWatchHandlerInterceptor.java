/*
 * Logs every request twice, once on entry and once on completion with the elapsed milliseconds.
 * preHandle stores the start time in a thread-local, and afterCompletion reads and then clears it,
 * so both calls must run on the same thread for the same request.
 */
package me.kiwi.frwk.webmvc.interceptors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import me.kiwi.frwk.webmvc.kit.IPKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.NamedThreadLocal;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class StopWatchHandlerInterceptor extends HandlerInterceptorAdapter {

	private static final Logger log = LoggerFactory.getLogger(StopWatchHandlerInterceptor.class);

	/**
	 * Keyed by thread, so concurrent requests going through one shared interceptor instance each
	 * keep their own start time.
	 */
	private NamedThreadLocal<Long> startTimeThreadLocal = new NamedThreadLocal<>("TIME_SPENT");

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		String remoteAddr = IPKit.getIpAddr(request);
		log.info("{}\t{} {} by {} with {}", remoteAddr, request.getMethod(), request.getRequestURI(),
				getCustomerName(request), request.getContentType());
		long beginTime = System.currentTimeMillis();// 1、开始时间
		startTimeThreadLocal.set(beginTime);// 线程绑定变量（该数据只有当前请求的线程可见）
		// Returning true lets the handler chain continue, which is what makes Spring call
		// afterCompletion later.
		return true;// 继续流程
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		long endTime = System.currentTimeMillis();// 2、结束时间
		// Unboxing to long throws NullPointerException if no start time was set on this thread.
		long beginTime = startTimeThreadLocal.get();// 得到线程绑定的局部变量（开始时间）
		// Clearing the value stops it from leaking into the next request served by the same pooled
		// thread.
		startTimeThreadLocal.remove();
		// For example, a start of 1000 and an end of 1250 give 250ms.
		long consumeTime = endTime - beginTime;// 3、消耗的时间
		String remoteAddr = IPKit.getIpAddr(request);
		log.info("{}\t{} {} by {} with {} consume {}ms", remoteAddr, request.getMethod(), request.getRequestURI(),
				getCustomerName(request), request.getContentType(), consumeTime);
	}

	/**
	 * Returns the same fixed label for every request and ignores the request.
	 */
	private String getCustomerName(HttpServletRequest request) {
		return "[anonymous]";
	}
}
