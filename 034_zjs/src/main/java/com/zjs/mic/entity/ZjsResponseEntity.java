package com.zjs.mic.entity;

/**
 * Response body: a message and a result code.
 */
public class ZjsResponseEntity<T> {

    private final T msg;

    private final String code;

    public ZjsResponseEntity(T msg, String code) {
        this.msg = msg;
        this.code = code;
    }

    public T getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }
}
