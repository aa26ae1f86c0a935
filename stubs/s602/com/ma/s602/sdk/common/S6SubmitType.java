package com.ma.s602.sdk.common;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public enum S6SubmitType {
    LOGIN_GAME, CREATE_ROLE, UPLEVEL_ROLE
}
