/*
 * Unchecked error that folds a failing server code and its message into the exception text.
 */
package org.norvotia.xiekexuetang.utils.rxJava.exception;

/**
 * 服务器返回失败码
 */
public class ApiException extends RuntimeException {

    public ApiException(int code, String message) {
        super("错误码：" + code + "，" + message);
    }
}
