/*
 * Exercises MainActivity's start-up update and preload paths against TestSupport's loopback Server
 * on port 8090. The config at /api/getjsconf gives a version, an entry URL and optionally a
 * backupCDN. When that version differs from the local one, the activity fetches <cdn
 * root><version>/v.json and downloads the changed locales into a save root under the files dir. If
 * the CDN fails it retries on the backup, and only then starts the engine. The engine's received
 * calls are read back from its log tag through scriptCalls. Further tests cover script's preload
 * commands, network loss, pruning of saved files after an app upgrade, and the repair and cleanup
 * route back to SplashActivity.
 */
package com.quavalin.cs;

import static com.quavalin.cs.TestSupport.*;
import static org.egret.egretnativeandroid.EgretNativeAndroid.callFromScript;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String CONFIG = "/api/getjsconf";
    private static final String MAIN = "console.log(2);\n";
    private static final String EXTRA = "{\"extra\": true}\n";
    private static final String OTHER = "{\"other\": 2}\n";

    /**
     * Builds one v.json "versions" entry whose size and hash describe the given body. For example,
     * MAIN is 16 characters, giving "main.js":{"version":2,"size":16,"hash":<md5 of MAIN>}.
     */
    private static String item(String locale, int version, String body) {
        return "\"" + locale + "\":{\"version\":" + version + ",\"size\":" + body.length() + ",\"hash\":\"" + utils.md5(body) + "\"}";
    }

    /** Version 2 on the CDN root given: main.js changed, two preloadable files. */
    private static void serveVersion2(Server server, String root, String extraHash) {
        // The CDN root is the entry's directory, /cdn/, so the update asks for /cdn/2/v.json first
        // and /backup/2/v.json on failure.
        server.put(CONFIG, "{\"version\":2,\"entry\":\"http://127.0.0.1:8090/cdn/index.js\","
                + "\"backupCDN\":\"http://127.0.0.1:8090/backup/\",\"downloadCheck\":true}");
        // main.js and default.res.json are the locales needed before start. main.js changes to
        // version 2, while default.res.json stays at version 1 and is never fetched. extra.json
        // and other.json are only preloadable. extra.json's size and hash come from extraHash
        // rather than EXTRA, so passing any other string makes the served EXTRA fail its check.
        server.put(root + "2/v.json", "{\"baseVersion\":2,\"locales\":[\"main.js\",\"resource/default.res.json\"],\"versions\":{"
                + item("main.js", 2, MAIN) + ",\"resource/default.res.json\":{\"version\":1},"
                + item("resource/extra.json", 2, extraHash) + "," + item("resource/other.json", 2, OTHER) + "}}");
        // Only the given root serves files, so calling this with /backup/ makes every /cdn/
        // request 404.
        server.put(root + "2/main.js", MAIN).put(root + "2/resource/extra.json", EXTRA).put(root + "2/resource/other.json", OTHER);
    }

    private static File saveRoot() {
        // Directory that mirrors the CDN URL under files/preload. The host-and-port segment is
        // spelled as the activity writes it.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "preload/http/127.0.0.1#0A8090/cdn/");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The saved v.json, or null while there is none to read. */
    private static JSONObject savedInfo() {
        try {
            return JSON.parseObject(read(new File(saveRoot(), "v.json")));
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A null info means no active network. The explicit broadcast is what lets the activity's
     * receiver react, since setting the shadow alone sends nothing.
     */
    private static void setNetwork(Context context, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    /**
     * Only create() runs. With reqGlEsVersion 0 the activity toasts, adds no views, leaves
     * progressBar null and finishes.
     */
    @Test
    public void withoutGlEs2OnlyAToastShows() {
        setUpHost(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.progressBar);
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void theLoadingScreenPrefersTheSavedResourceRootAndOffersRepair() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved/");
        // All six candidates are 7 px wide, so whichever index the activity picks, a width of 7
        // proves the image came from the saved root.
        for (int i = 1; i <= 6; i++) {
            File file = new File(root, "ui_1/loading/loading_bg" + i + ".jpg");
            file.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(file)) {
                Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
        // The "path" preference's saveRoot must end in "/" because the activity appends relative
        // paths to it.
        RuntimeEnvironment.getApplication().getSharedPreferences("path", Context.MODE_PRIVATE).edit().putString("saveRoot", root.getPath() + "/").commit();
        MainActivity activity = startGame().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ImageView bg = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(7, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
        ImageView repair = (ImageView) content.getChildAt(1);
        // The repair view is the content's second child; its 96 px bitmap is checked here.
        assertEquals(96, ((BitmapDrawable) repair.getDrawable()).getBitmap().getWidth());
        // No Server is listening in this test, so the config request fails and the failure
        // surfaces as this toast.
        runUntil(() -> "加载初始配置失败！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theSameVersionStartsTheGameWithoutDownloads() throws Exception {
        try (Server server = new Server()) {
            MainActivity activity = startRunningGame(server);
            // With version 1 matching, the config is the only request made.
            assertEquals(1, server.requests.size());
            assertEquals(View.GONE, activity.progressBar.getVisibility());
            callFromScript("getInitJSData", "");
            // The onInitJSData reply has three "|||"-separated parts: the config JSON, the local
            // update info, and device data holding screenSize.
            String[] data = scriptCalls("onInitJSData").get(0).split("\\|\\|\\|");
            assertEquals(1, JSON.parseObject(data[0]).getIntValue("version"));
            JSONObject init = JSON.parseObject(data[1]);
            assertEquals(1, init.getIntValue("baseVersion"));
            assertEquals(JSON.parseArray("[\"main.js\",\"resource/default.res.json\"]"), init.getJSONArray("locales"));
            // In this reply "versions" maps paths to bare numbers, unlike the objects in v.json.
            assertEquals(2, init.getJSONObject("versions").getIntValue("resource/extra.json"));
            assertEquals(0, init.getJSONArray("preloaded").size());
            assertEquals(1, init.getIntValue("numUnloads"));
            assertEquals("main.js", init.getJSONArray("pathMap").getString(0));
            assertTrue(data[2].contains("screenSize"));
        }
    }

    @Test
    public void aNewVersionDownloadsTheChangedFilesWithProgress() throws Exception {
        try (Server server = new Server()) {
            serveVersion2(server, "/cdn/", EXTRA);
            MainActivity activity = startGame().get();
            runUntilGameRuns();
            assertEquals(MAIN, read(new File(saveRoot(), "main.js")));
            callFromScript("getInitJSData", "");
            JSONObject init = JSON.parseObject(scriptCalls("onInitJSData").get(0).split("\\|\\|\\|")[1]);
            assertEquals(JSON.parseArray("[\"main.js\"]"), init.getJSONArray("preloaded"));
            // Compared with the same-version start, main.js is now listed as preloaded and
            // numUnloads rises from 1 to 2.
            assertEquals(2, init.getIntValue("numUnloads"));
            assertFalse(server.requests.contains("/cdn/2/resource/extra.json"));
            assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
            // The digits after % are widths, not argument indexes. 16 bytes / 1024 = 0.0156, which
            // %1.2f prints as 0.02, and %5d pads 100 with two spaces. The progress text stays
            // visible after the game starts.
            assertEquals(String.format("资源下载中...[%1.2f%2s/%3.2f%4s] %5d%%", 0.02f, "KB", 0.02f, "KB", 100), activity.progressText.getText().toString());
            // v.json is saved after the engine starts, so it is polled rather than read at once.
            runUntil(() -> savedInfo() != null && savedInfo().getIntValue("baseVersion") == 2);
        }
    }

    @Test
    public void theBackupCdnServesWhenTheCdnFailsAndAToastNamesTheUrlWhenBothFail() throws Exception {
        try (Server server = new Server()) {
            serveVersion2(server, "/backup/", EXTRA);
            startGame();
            runUntilGameRuns();
            // Each file is tried on /cdn/ first and fetched from /backup/ after the 404.
            assertTrue(server.requests.containsAll(java.util.Arrays.asList("/cdn/2/v.json", "/backup/2/v.json", "/cdn/2/main.js", "/backup/2/main.js")));
            assertEquals(MAIN, read(new File(saveRoot(), "main.js")));
        }
        // The first Server must be closed before this one can bind the same port.
        try (Server server = new Server()) {
            // Removes the version 2 info the first block saved, so this start requests v.json
            // again.
            new File(saveRoot(), "v.json").delete();
            serveVersion2(server, "/nowhere/", EXTRA);
            startGame();
            // Neither root serves v.json, and the toast names the last URL tried, the backup's.
            runUntil(() -> "请求最新版本信息文件失败：http://127.0.0.1:8090/backup/2/v.json".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        }
    }

    @Test
    public void anAppUpgradeKeepsStillValidDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A stored versionCode of 100 stands for an older install. Afterwards it is raised to 110.
        context.getSharedPreferences("init", Context.MODE_PRIVATE).edit().putInt("versionCode", 100).commit();
        // extra.json's saved version 2 matches the version 2 the local info gives it in the
        // same-version test. stale.json is expected to be removed with its entry, and extra.json
        // to be kept.
        write(new File(saveRoot(), "v.json"), "{\"baseVersion\":1,\"locales\":[],\"preloaded\":[\"resource/extra.json\",\"resource/stale.json\"],"
                + "\"versions\":{\"resource/extra.json\":{\"version\":2},\"resource/stale.json\":{\"version\":1}}}");
        write(new File(saveRoot(), "resource/extra.json"), EXTRA);
        write(new File(saveRoot(), "resource/stale.json"), OTHER);
        try (Server server = new Server()) {
            startRunningGame(server);
        }
        assertTrue(new File(saveRoot(), "resource/extra.json").exists());
        assertFalse(new File(saveRoot(), "resource/stale.json").exists());
        assertEquals(JSON.parseArray("[\"resource/extra.json\"]"), savedInfo().getJSONArray("preloaded"));
        assertEquals(110, context.getSharedPreferences("init", Context.MODE_PRIVATE).getInt("versionCode", 0));
    }

    @Test
    public void failedPreloadsReachScriptAsOnError() throws Exception {
        try (Server server = new Server()) {
            // Both roots declare extra.json with the size and hash of "not the hash", and
            // other.json is then removed from both. This makes each preloadable file fail in its
            // own way.
            serveVersion2(server, "/cdn/", "not the hash");
            serveVersion2(server, "/backup/", "not the hash");
            server.files.remove("/cdn/2/resource/other.json");
            server.files.remove("/backup/2/resource/other.json");
            startGame();
            runUntilGameRuns();
            callFromScript("preload", "on");
            runUntil(() -> scriptCalls("preloadComplete").contains(""));
            // The last onError is a tally keyed by failure kind: two kinds, with the hash mismatch
            // counted once.
            JSONObject tally = JSON.parseObject(last("onError"));
            assertEquals(2, tally.size());
            assertEquals(1, tally.getIntValue("md5 check failed"));
            assertFalse(new File(saveRoot(), "resource/extra.json").exists());
        }
    }

    @Test
    public void preloadRunsPausesAndResumes() throws Exception {
        try (Server server = new Server()) {
            serveVersion2(server, "/cdn/", EXTRA);
            startGame();
            runUntilGameRuns();
            // The extra.json request blocks in the server until release opens, so "off" arrives
            // while a download is in flight.
            server.held = "/cdn/2/resource/extra.json";
            callFromScript("preload", "on");
            runUntil(() -> server.requests.contains(server.held));
            callFromScript("preload", "off");
            server.release.countDown();
            // Lets the server thread answer and the download thread settle before the looper is
            // drained; completion must still not be reported.
            Thread.sleep(500);
            runUntil(() -> true);
            assertFalse(scriptCalls("preloadComplete").contains(""));
            callFromScript("preload", "on");
            runUntil(() -> scriptCalls("preloadComplete").contains(""));
            assertTrue(scriptCalls("preloadComplete").containsAll(java.util.Arrays.asList("resource/extra.json", "resource/other.json")));
            // preloadProgress is "done:total", and the last one has both halves equal.
            String[] progress = last("preloadProgress").split(":");
            assertEquals(progress[0], progress[1]);
            assertEquals(EXTRA, read(new File(saveRoot(), "resource/extra.json")));
            runUntil(() -> savedInfo() != null && savedInfo().getJSONArray("preloaded").contains("resource/other.json"));
        }
    }

    @Test
    public void aPreloadListLoadsJustThoseFiles() throws Exception {
        try (Server server = new Server()) {
            serveVersion2(server, "/cdn/", EXTRA);
            startGame();
            runUntilGameRuns();
            // default.res.json is listed but stays at version 1, so only other.json is fetched;
            // extra.json is not in the list.
            callFromScript("preload", "[\"resource/default.res.json\",\"resource/other.json\"]");
            runUntil(() -> new File(saveRoot(), "resource/other.json").exists());
            assertEquals(OTHER, read(new File(saveRoot(), "resource/other.json")));
            assertFalse(server.requests.contains("/cdn/2/resource/extra.json"));
            assertFalse(server.requests.contains("/cdn/1/resource/default.res.json"));
        }
    }

    @Test
    public void networkLossPausesTheUpdateAndTellsScript() throws Exception {
        try (Server server = new Server()) {
            serveVersion2(server, "/cdn/", EXTRA);
            // main.js is held so the network drops while the update download is in flight.
            server.held = "/cdn/2/main.js";
            MainActivity activity = startGame().get();
            runUntil(() -> server.requests.contains(server.held));
            setNetwork(activity, null);
            runUntil(() -> true);
            server.release.countDown();
            Thread.sleep(500);
            runUntil(() -> true);
            // After release and draining, the engine has not started, showing that the update
            // paused on network loss.
            assertTrue(scriptCalls("initialize").isEmpty());
            setNetwork(activity, wifi());
            runUntilGameRuns();
            assertEquals(MAIN, read(new File(saveRoot(), "main.js")));
            // Network changes during the update do not reach script as onNetworkChanged.
            assertTrue(scriptCalls("onNetworkChanged").isEmpty());
            setNetwork(activity, null);
            runUntil(() -> scriptCalls("onNetworkChanged").contains("false,false"));
            setNetwork(activity, wifi());
            callFromScript("getNetwork", "");
            // After the reconnect broadcast and the getNetwork query, three entries exist; the
            // third reports "true,true".
            runUntil(() -> scriptCalls("onNetworkChanged").size() == 3);
            assertEquals("true,true", scriptCalls("onNetworkChanged").get(2));
        }
    }

    @Test
    public void repairAndScriptCleanupClearPatchesAndRestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        write(new File(context.getFilesDir(), "preload/old/main.js"), MAIN);
        // No Server runs, so start-up fails with a toast; until then the repair view on the
        // loading screen is the content's second child.
        context.getSharedPreferences("gm", Context.MODE_PRIVATE).edit().putInt("baseVersion", 9).commit();
        MainActivity activity = startGame().get();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该操作会清除本地的补丁并重新下载补丁，请在良好的网络环境下进行。", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> true);
        assertFalse(new File(context.getFilesDir(), "preload").exists());
        // getInt's default is 0 too, so this passes whether baseVersion was removed or reset to 0.
        assertEquals(0, context.getSharedPreferences("gm", Context.MODE_PRIVATE).getInt("baseVersion", 0));
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A fresh file shows that script's cleanup call deletes preload and restarts at
        // SplashActivity on its own.
        write(new File(context.getFilesDir(), "preload/old/main.js"), MAIN);
        callFromScript("cleanup", "");
        assertFalse(new File(context.getFilesDir(), "preload").exists());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
