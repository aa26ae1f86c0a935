package com.ma.s602.sdk.utils;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the 602 channel SDK, which cannot be had here. */
public class S6Utils {
    private static final S6Utils instance = new S6Utils();

    public static S6Utils getInstance() {
        return instance;
    }

    public void getSDKParams(Activity activity) {
        Log.i("SDK602", "getSDKParams " + activity.getPackageName());
    }
}
