package com.ma.s602.sdk.connector;

import com.ma.s602.sdk.common.S6Result;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public interface IInitCallback {
    void onFinished(S6Result result);
}
