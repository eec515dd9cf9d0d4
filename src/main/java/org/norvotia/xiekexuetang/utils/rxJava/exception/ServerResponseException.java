/*
 * Checked exception whose message joins a server error code and cause text, with a fixed Throwable
 * as its cause.
 */
package org.norvotia.xiekexuetang.utils.rxJava.exception;

/**
 * 服务器异常返回异常
 *
 */
public class ServerResponseException extends Exception {
    public ServerResponseException(int errorCode, String cause) {
        super("服务器响应失败，错误码：" + errorCode + "，错误原因" + cause, new Throwable("Server error"));

    }

    public void postException() {
    }

}
