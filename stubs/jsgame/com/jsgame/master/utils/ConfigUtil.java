package com.jsgame.master.utils;

import android.content.Context;

/** Stand-in for the JSMaster base SDK (sign-in and billing service layer), which cannot be had here. */
public class ConfigUtil {
    /** The app id comes from the app's own app_id string resource. */
    public static String getAppgameAppId(Context context) {
        return context.getString(context.getResources().getIdentifier("app_id", "string", context.getPackageName()));
    }
}
