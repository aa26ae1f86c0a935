package com.jsgame.master.callback;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public interface JSMasterQuitCallBack {
    void quit();

    void cancel();
}
