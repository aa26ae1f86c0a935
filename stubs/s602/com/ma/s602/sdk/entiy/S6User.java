package com.ma.s602.sdk.entiy;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public class S6User {
    private final String token;

    public S6User(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
