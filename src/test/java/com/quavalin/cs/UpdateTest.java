package com.quavalin.cs;

import static com.quavalin.cs.TestSupport.*;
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

    private static String item(String locale, int version, String body) {
        return "\"" + locale + "\":{\"version\":" + version + ",\"size\":" + body.length() + ",\"hash\":\"" + utils.md5(body) + "\"}";
    }

    /** Version 2 on the CDN root given: main.js changed, two preloadable files. */
    private static void serveVersion2(Server server, String root, String extraHash) {
        server.put(CONFIG, "{\"version\":2,\"entry\":\"http://127.0.0.1:8090/cdn/index.js\","
                + "\"backupCDN\":\"http://127.0.0.1:8090/backup/\",\"downloadCheck\":true}");
        server.put(root + "2/v.json", "{\"baseVersion\":2,\"locales\":[\"main.js\",\"resource/default.res.json\"],\"versions\":{"
                + item("main.js", 2, MAIN) + ",\"resource/default.res.json\":{\"version\":1},"
                + item("resource/extra.json", 2, extraHash) + "," + item("resource/other.json", 2, OTHER) + "}}");
        server.put(root + "2/main.js", MAIN).put(root + "2/resource/extra.json", EXTRA).put(root + "2/resource/other.json", OTHER);
    }

    private static File saveRoot() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "preload/http/127.0.0.1#0A8090/cdn/");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void runUntilGameRuns() {
        runUntil(() -> scriptCalls("initialize").size() > 0);
        runUntil(() -> true);
    }

    private static void setNetwork(Context context, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void withoutGlEs2OnlyAToastShows() {
        setUpHost(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.progressBar);
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void theLoadingScreenPrefersTheSavedResourceRootAndOffersRepair() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved/");
        for (int i = 1; i <= 6; i++) {
            File file = new File(root, "ui_1/loading/loading_bg" + i + ".jpg");
            file.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(file)) {
                Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("path", Context.MODE_PRIVATE).edit().putString("saveRoot", root.getPath() + "/").commit();
        MainActivity activity = startGame().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ImageView bg = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(7, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
        ImageView repair = (ImageView) content.getChildAt(1);
        assertEquals(96, ((BitmapDrawable) repair.getDrawable()).getBitmap().getWidth());
        runUntil(() -> "加载初始配置失败！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theSameVersionStartsTheGameWithoutDownloads() throws Exception {
        try (Server server = new Server()) {
            server.put(CONFIG, "{\"version\":1,\"entry\":\"http://127.0.0.1:8090/cdn/index.js\"}");
            MainActivity activity = startGame().get();
            runUntilGameRuns();
            assertEquals(1, server.requests.size());
            assertEquals(View.GONE, activity.progressBar.getVisibility());
        }
    }
}
