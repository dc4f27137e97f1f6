package com.ps.gsp.gatherstudypithy.bean;

/**
 * The envelope of every reply: code "200" means success and data is then set.
 */
public class Response<T> {
    private String code = "";
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
