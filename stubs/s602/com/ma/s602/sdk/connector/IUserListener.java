package com.ma.s602.sdk.connector;

import com.ma.s602.sdk.entiy.S6User;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public interface IUserListener {
    void onLogout(int code, String msg);
    void onLogin(int code, S6User user);
}
