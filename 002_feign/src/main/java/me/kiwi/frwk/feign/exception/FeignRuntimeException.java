/*
 * Unchecked exception that carries an HTTP status code; the constructor puts the response body in
 * as the exception message.
 */
package me.kiwi.frwk.feign.exception;

/**
 * 远程调用返回非 2xx：status 为 http 状态码，message 为返回内容
 */
public class FeignRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int status;

    public FeignRuntimeException(int status, String body) {
        super(body);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
