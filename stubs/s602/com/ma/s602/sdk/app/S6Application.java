package com.ma.s602.sdk.app;

import android.app.Application;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public class S6Application extends Application {
}
