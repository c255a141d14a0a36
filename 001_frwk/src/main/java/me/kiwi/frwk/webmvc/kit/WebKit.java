/*
 * Gives static access to the request bound to the current thread and to that request's context
 * path.
 */
package me.kiwi.frwk.webmvc.kit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class WebKit {
    /**
     * 获取当前线程绑定的 HttpServletRequest 对象
     */
    public static HttpServletRequest request() {
        // Throws IllegalStateException when no request is bound to the thread. The cast assumes
        // servlet-based request attributes.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    /**
     * 获取根路径
     */
    public static String rootPath() {
        // Returns the deployment prefix, for example /app.
        return request().getContextPath();
    }

}
