/*
 * Drives MainActivity through script calls and engine callbacks and checks the answers sent back
 * to the script, the intents started, toasts, clipboard, views and logs. Most tests start a
 * running game on the local test server; the remote version and base version tests also depend on
 * its request log and registered replies.
 */
package com.quavalin.cs;

import static com.quavalin.cs.TestSupport.*;
import static org.egret.egretnativeandroid.EgretNativeAndroid.callFromScript;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jsgame.master.api.JSMasterBaseSDK;
import com.ma.s602.sdk.SDK602;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
    @Test
    public void urlsAndQqOpenTheirIntents() throws Exception {
        try (Server server = new Server()) {
            MainActivity activity = startRunningGame(server);
            // openURL starts an intent whose data is the URL unchanged.
            callFromScript("openURL", "https://example.org/a");
            assertEquals("https://example.org/a", shadowOf(activity).getNextStartedActivity().getDataString());
            callFromScript("joinQQGroup", "K1");
            // The group key is appended URL-encoded, so the data ends in %26k%3DK1.
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3DK1"));
            callFromScript("joinQQ", "12345");
            Intent qq = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, qq.getAction());
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", qq.getDataString());
            // With activity checking on, Robolectric throws when no activity resolves the intent,
            // which joinQQ turns into a toast asking whether QQ is installed.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            callFromScript("joinQQ", "12345");
            assertEquals("请检查是否安装QQ", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void deviceAndFileQueriesAnswerScript() throws Exception {
        try (Server server = new Server()) {
            MainActivity activity = startRunningGame(server);
            // The file lies under the preload cache for the test server's CDN, where getFileMD5
            // looks up the bare name a.txt.
            File file = new File(activity.getFilesDir(), "preload/http/127.0.0.1#0A8090/cdn/a.txt");
            Files.write(file.toPath(), "abc".getBytes());
            callFromScript("getFileMD5", "a.txt");
            callFromScript("getFileMD5", "none.txt");
            // A missing file answers the string null rather than an MD5.
            assertEquals(java.util.Arrays.asList(utils.md5("abc"), "null"), scriptCalls("onFileMD5"));
            // No open descriptor of this process still points at the file, so getFileMD5 closed
            // its stream.
            for (File fd : new File("/proc/self/fd").listFiles()) {
                assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
            }

            callFromScript("copyText", "邀请码");
            // A single pass of runUntil gives the copy its turn before the clipboard is read.
            runUntil(() -> true);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("邀请码", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            callFromScript("getVersionName", "");
            assertEquals("1.0.110", last("onGetVersionName"));
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
            callFromScript("getImei", "");
            // getImei answers the ANDROID_ID setting.
            assertEquals("a1b2c3", last("onGetImei"));
            callFromScript("hasNotchInScreen", "");
            JSONObject notch = JSON.parseObject(last("onHasNotchInScreen"));
            assertFalse(notch.getBooleanValue("hasNotchInScreen"));
            // The notch answer reports no notch and the screen width in pixels.
            assertEquals(activity.getResources().getDisplayMetrics().widthPixels, notch.getIntValue("screenWidth"));
            callFromScript("getLoadingBgIdx", "");
            int index = Integer.parseInt(last("onLoadingBgIdx"));
            assertTrue(index >= 1 && index <= 6);

            ViewGroup content = activity.findViewById(android.R.id.content);
            // Before hideLoading the content frame holds two children, the loading view among
            // them; afterwards one.
            assertEquals(2, content.getChildCount());
            callFromScript("hideLoading", "");
            assertEquals(1, content.getChildCount());

            callFromScript("getRemoteResVersion", "");
            // A normal config reply answers 1; a busy reply and then a closed server each answer
            // 0, giving the list 1, 0, 0.
            runUntil(() -> "1".equals(last("onGetRemoteResVersion")));
            server.put("/api/getjsconf", "busy");
            callFromScript("getRemoteResVersion", "");
            runUntil(() -> "0".equals(last("onGetRemoteResVersion")));
            server.close();
            callFromScript("getRemoteResVersion", "");
            runUntil(() -> scriptCalls("onGetRemoteResVersion").equals(java.util.Arrays.asList("1", "0", "0")));
        }
    }

    @Test
    public void setBaseVersionRaisesTheNextUpdate() throws Exception {
        try (Server server = new Server()) {
            startRunningGame(server);
            callFromScript("setBaseVersion", "5");
            startGame();
            // After setBaseVersion 5 a fresh start asks the CDN for version 5's v.json.
            runUntil(() -> server.requests.contains("/cdn/5/v.json"));
        }
    }

    @Test
    public void engineErrorsMemoryWarningsAndExit() throws Exception {
        try (Server server = new Server()) {
            ActivityController<MainActivity> loading = startGame();
            loading.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            // During loading a memory trim sends nothing to the script; once running it sends
            // android80, 80 being the value of TRIM_MEMORY_COMPLETE.
            assertNull(last("onMemoryWarnning"));
            MainActivity activity = startRunningGame(server);
            activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            assertEquals("android80", last("onMemoryWarnning"));
            callFromScript("@onError", "e1");
            callFromScript("@onJSError", "e2");
            // The @onError and @onJSError calls pass their payloads through to the script.
            assertEquals("e1", last("onError"));
            assertEquals("e2", last("onJSError"));

            // exitGame restart starts SplashActivity again, finishes this activity, sends
            // onSdkQuit and noticeSubUserInfo action 3, and calls the engine's exitGame once.
            callFromScript("exitGame", "restart");
            assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            assertEquals("", last("onSdkQuit"));
            assertEquals("{\"action\":3}", last("noticeSubUserInfo"));
            assertEquals(1, logged(EgretNativeAndroid.TAG, "exitGame").size());
            activity = startRunningGame(server);
            callFromScript("exitGame", "");
            assertTrue(activity.isFinishing());
            // Any other argument finishes without starting an activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(2, scriptCalls("onSdkQuit").size());
        }
    }

    @Test
    public void lifecycleCallsReachTheSdk() throws Exception {
        try (Server server = new Server()) {
            startRunningGame(server);
            // A second activity is started and the log cleared, so only its lifecycle calls are
            // counted.
            ActivityController<MainActivity> controller = startGame();
            ShadowLog.clear();
            MainActivity activity = controller.get();
            Configuration turned = new Configuration(activity.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            controller.pause().stop().restart().start().resume().newIntent(new Intent()).windowFocusChanged(true).configurationChange(turned);
            shadowOf(activity).callOnActivityResult(7, 0, null);
            activity.onRequestPermissionsResult(8, new String[0], new int[0]);
            controller.pause().saveInstanceState(new Bundle()).stop().destroy();
            for (String call : new String[] {"onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent", "onActivityResult 7", "onDestroy"}) {
                // Each lifecycle step in this list is logged by the channel SDK.
                assertFalse(call, logged(SDK602.TAG, call).isEmpty());
            }
            for (String call : new String[] {"onWindowFocusChanged true", "onConfigurationChanged", "onRequestPermissionsResult 8", "onSaveInstanceState"}) {
                // These four are logged by the base SDK instead.
                assertFalse(call, logged(JSMasterBaseSDK.TAG, call).isEmpty());
            }
            // The engine pauses once for each of the two pause steps.
            assertEquals(2, logged(EgretNativeAndroid.TAG, "pause").size());
        }
    }
}
