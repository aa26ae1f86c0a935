package com.ma.s602.sdk.connector;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public interface IExitCallback {
    void onNoExiterProvide(IExitSdk exitSdk);
    void onExit(boolean exit);
}
