package com.ma.s602.sdk.connector;

import com.ma.s602.sdk.common.S6RealyNameResult;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public interface IRealyNameListener {
    void onResult(S6RealyNameResult result);
}
