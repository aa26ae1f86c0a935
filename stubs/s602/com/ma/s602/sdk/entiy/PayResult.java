package com.ma.s602.sdk.entiy;

import com.ma.s602.sdk.common.S6Result;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public class PayResult extends S6Result {
    public PayResult(int code, String msg) {
        super(code, msg);
    }
}
