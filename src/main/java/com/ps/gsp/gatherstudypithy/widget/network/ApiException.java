/*
 * Unchecked exception that carries a string code alongside its message; getDisplayMessage returns
 * the message as given.
 */
package com.ps.gsp.gatherstudypithy.widget.network;

/**
 * 统一的接口异常，code为数字字符串
 */
public class ApiException extends RuntimeException {

    private final String code;

    public ApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return getMessage();
    }
}
