/*
 * Common fields of a server reply; a reply counts as success when its code equals the shared
 * success constant.
 */
package org.norvotia.xiekexuetang.utils.rxJava.entity;

import org.norvotia.xiekexuetang.utils.rxJava.Constants;

/**
 * 基本响应对象
 */
public class BasicResponse {

    /**
     * A reply that carries no code leaves this field at 0.
     */
    private int code;
    private String message;

    public boolean isSuccess() {
        return code == Constants.ResponseSuccess;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
