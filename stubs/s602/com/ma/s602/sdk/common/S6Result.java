package com.ma.s602.sdk.common;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public class S6Result {
    private final int code;
    private final String msg;

    public S6Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
