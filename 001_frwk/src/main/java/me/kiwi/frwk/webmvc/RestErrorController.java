/*
 * Serves Spring Boot's /error path as JSON, using the ErrorAttributes bean to describe the failed
 * request. The error handler logs the URI, then builds the body. It includes the stack trace
 * unless EnvKit reports a production environment. getErrorPath tells Spring Boot that this
 * controller owns that path.
 */
package me.kiwi.frwk.webmvc;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import me.kiwi.core.KV;
import me.kiwi.frwk.webmvc.kit.EnvKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;

@RestController
public class RestErrorController implements ErrorController {

    private static final Logger log = LoggerFactory.getLogger(RestErrorController.class);

    @Autowired
    private ErrorAttributes errorAttributes;

    private static final String PATH = "/error";

    @Override
    public String getErrorPath() {
        return PATH;
    }

    @RequestMapping(value = PATH, produces = "application/json")
    Object error(HttpServletRequest request, WebRequest webRequest, HttpServletResponse response) {
        log.error("error occur: {}", request.getRequestURI());
        // Outside production the stack trace is added to the attributes; in production it is left
        // out.
        if (!EnvKit.isProd()) {
            return buildBody(request, webRequest, true);
        }
        return buildBody(request, webRequest, false);
    }

    /**
     * 构建返回的JSON数据格式
     *
     * @param request
     * @return
     */
    private KV buildBody(HttpServletRequest request, WebRequest webRequest, Boolean includeStackTrace) {
        // Starts from the same KV.code(false) base used by the exception advice and adds every
        // error attribute, such as status, error, message and path, as Spring Boot supplies them.
        return KV.code(false).set(getErrorAttributes(request, webRequest, includeStackTrace));
    }

    /**
     * 获取错误属性
     *
     * @param request
     * @param includeStackTrace
     * @return
     */
    private Map<String, Object> getErrorAttributes(HttpServletRequest request, WebRequest webRequest, boolean includeStackTrace) {
        /*
         * 注意这个地方传递的参数类型，在DefaultErrorAttributes中实现获取errorAttributes的
         * 唯一一个方法为requestAttributes.getAttribute方法
         */
        return errorAttributes.getErrorAttributes(webRequest, includeStackTrace);
    }

}
