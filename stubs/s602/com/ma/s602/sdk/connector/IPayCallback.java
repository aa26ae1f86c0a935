package com.ma.s602.sdk.connector;

import com.ma.s602.sdk.entiy.PayResult;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public interface IPayCallback {
    void onFinished(PayResult result);
}
