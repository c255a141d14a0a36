/*
 * Turns exceptions thrown from controllers into JSON map bodies that all start from
 * KV.code(false). Validation failures go through the list overload of wrap: a status field of
 * BAD_REQUEST, a list of per-error details, the request URI and a timestamp. RuntimeException and
 * any other Exception go through the exception overload, which adds the message, exception class
 * name, URI and timestamp under a numeric 500 status. A missing request parameter gets a shorter
 * body. Spring picks the most specific matching handler, so the RuntimeException and Exception
 * handlers only catch what the others do not.
 */
package me.kiwi.frwk.webmvc;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolationException;

import me.kiwi.core.KV;
import me.kiwi.frwk.webmvc.kit.WebKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.ui.Model;
import org.springframework.validation.BindException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionControllerAdvice {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionControllerAdvice.class);

    /**
     * 给controller定于初始化数据绑定的方法,如时间字段的转换，防止关键信息的漏绑定。
     *
     * @param binder
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
    }

    /**
     * @param model
     * @ModelAttribute该注解方法的作用,就是该contoller加载前都会要调用这个方法。
     * 可以类似往model中设值，在交由特定的方法去处理model中的数据。
     */
    @ModelAttribute
    public void addAttributes(Model model) {
    }

    /**
     * 全局异常捕捉处理
     *
     * @param ex 参数验证异常
     * @return 自定义返回对象
     */
    @ExceptionHandler(BindException.class)
    public Map<String, Object> handleBindException(BindException ex) {
        // Each field error contributes its field name and default message, in the order the
        // binding reported them; object-level errors are not included.
        log.error(ex.getMessage(), ex);
        return wrap(HttpStatus.BAD_REQUEST, ex.getFieldErrors().stream().map(err -> KV.instance()
                .add(err.getField(), err.getDefaultMessage()))
                .collect(Collectors.toList()));
    }

    /**
     * 全局异常捕捉处理
     *
     * @param ex 参数验证异常
     * @return 自定义返回对象
     */
    @ExceptionHandler(ConstraintViolationException.class)
    public Map<String, Object> handleConstraintViolationException(ConstraintViolationException ex) {
        log.error(ex.getMessage(), ex);
        // Keyed by property path, e.g. "save.arg0.name"; the value is the violation's message.
        return wrap(HttpStatus.BAD_REQUEST, ex.getConstraintViolations().stream().map(err -> KV.instance()
                .add(err.getPropertyPath().toString(), err.getMessage()))
                .collect(Collectors.toList()));
    }


    /**
     * 全局异常捕捉处理
     *
     * @param ex 参数验证异常
     * @return 自定义返回对象
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public Map<String, Object> handleMethodArgumentNotValidException(MethodArgumentNotValidException ex) {
        log.error(ex.getMessage(), ex);
        // Uses getAllErrors, so object-level errors are included too. Only their default messages
        // are kept, so field names are dropped from the list.
        return wrap(HttpStatus.BAD_REQUEST, ex.getBindingResult().getAllErrors().stream().map(x -> x.getDefaultMessage()).collect(Collectors.toList()));
    }

    /**
     * 全局异常捕捉处理
     *
     * @param ex 参数验证异常
     * @return 自定义返回对象
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    public Map<String, Object> missingServletRequestParameterException(MissingServletRequestParameterException ex) {
        log.error(ex.getMessage(), ex);
        // Bypasses wrap, so this body has no path or timestamp. The error is the exception's
        // single message rather than a list.
        return KV.code(false).add("status", HttpStatus.BAD_REQUEST).add("error", ex.getMessage());
    }

    /**
     * 全局异常捕捉处理
     *
     * @param ex 运行时异常
     * @return 自定义返回对象
     */
    @ExceptionHandler(RuntimeException.class)
    public Map<String, Object> handleRuntimeException(RuntimeException ex) {
        // Logging happens inside wrap, which is why this handler and the next do not log
        // themselves.
        return wrap(HttpStatus.INTERNAL_SERVER_ERROR, ex);
    }


    /**
     * 全局异常捕捉处理
     *
     * @param ex Exception
     * @return 自定义返回对象
     */
    @ExceptionHandler(Exception.class)
    public Map<String, Object> handleException(Exception ex) {
        // Catches checked exceptions and anything not matched by the more specific handlers above.
        return wrap(HttpStatus.INTERNAL_SERVER_ERROR, ex);
    }

    /**
     * http code 500 Internal Server Error
     * @param ex
     * @return
     */
    private Map<String, Object> wrap(HttpStatus internalServerError, Exception ex) {
        // The status written is the numeric value of INTERNAL_SERVER_ERROR. The full class name
        // lets a client tell exception types apart.
        log.error(ex.getMessage(), ex);
        return KV.code(false)
                .add("status", HttpStatus.INTERNAL_SERVER_ERROR.value())
                .add("error", ex.getMessage())
                .add("exception", ex.getClass().getName())
                .add("path", WebKit.request().getRequestURI())
                .add("timestamp", LocalDateTime.now());
    }

    /**
     * http code 400 Bad Request error:[]
     *
     * @param status
     * @param errors
     * @return
     */
    private Map<String, Object> wrap(HttpStatus status, List<?> errors) {
        // Adds the HttpStatus constant itself rather than its numeric code. This overload does not
        // log, since each of its callers already logs.
        return KV.code(false)
                .add("status", status)
                .add("error", errors)
                .add("path", WebKit.request().getRequestURI())
                .add("timestamp", LocalDateTime.now());
    }

}
