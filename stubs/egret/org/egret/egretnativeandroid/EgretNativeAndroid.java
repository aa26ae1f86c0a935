package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;

/**
 * Stand-in for the Egret engine's Android player, which cannot be had here. It keeps the script
 * interfaces by name, logs what script would receive, and reports the engine states; it renders
 * nothing.
 */
public class EgretNativeAndroid {
    public static final String TAG = "EgretNative";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    private final Activity activity;
    private final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;
    private static EgretNativeAndroid current;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        current = this;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** The game's script calling a native interface of the latest engine, as the engine does. */
    public static void callFromScript(String name, String message) {
        current.dispatch(name, message);
    }

    private void dispatch(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            Log.w(TAG, "no native interface " + name);
            return;
        }
        callback.callback(message);
    }

    /** Script receives the call; the stand-in logs it as "name message". */
    public void callExternalInterface(String name, String value) {
        Log.i(TAG, name + " " + value);
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url + " preload " + config.preloadPath);
        rootLayout = new FrameLayout(activity);
        rootLayout.setBackgroundColor(Color.BLACK);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> dispatch("@onState", "{\"state\":\"starting\"}"));
        handler.post(() -> dispatch("@onState", "{\"state\":\"running\"}"));
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
    }
}
