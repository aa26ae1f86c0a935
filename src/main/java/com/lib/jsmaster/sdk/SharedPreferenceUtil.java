/*
 * Reads and writes single values in the private preferences file named by FILE_NAME, choosing the
 * typed getter or putter from the runtime type of the default or value passed in.
 */
package com.lib.jsmaster.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences. A value is read back as the type of the default given.
 */
public class SharedPreferenceUtil {
    private static final String FILE_NAME = "jsmaster_sdk";

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        // Any default that is neither Boolean nor Integer is cast to String, so it must be a
        // String or null; a null default gives null for a missing key.
        return sp.getString(key, (String) defaultValue);
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
