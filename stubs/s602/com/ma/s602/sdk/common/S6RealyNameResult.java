package com.ma.s602.sdk.common;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public class S6RealyNameResult extends S6Result {
    public S6RealyNameResult(int code, String msg) {
        super(code, msg);
    }
}
