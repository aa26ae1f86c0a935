package com.quavalin.cs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the host's part, a loopback server on INIT_URL's port, and what script got. */
public class TestSupport {

    /** Serves the paths put in files; any other path answers 404. */
    public static class Server implements AutoCloseable {
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public final List<String> requests = new CopyOnWriteArrayList<>();
        public final Map<String, String> redirects = new ConcurrentHashMap<>();
        /** A request for this path waits until release opens. */
        public volatile String held;
        public final CountDownLatch release = new CountDownLatch(1);
        private final HttpServer server;

        public Server() throws IOException {
            this(HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0));
        }

        /** Records each request as its path, and its body after a space when it has one. */
        public Server(HttpServer server) {
            this.server = server;
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(body.isEmpty() ? path : path + " " + body);
                if (redirects.containsKey(path)) {
                    exchange.getResponseHeaders().add("Location", redirects.get(path));
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                if (path.equals(held)) {
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                byte[] file = files.get(path);
                exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    if (file != null) os.write(file);
                }
            });
            server.start();
        }

        public Server put(String path, String body) {
            files.put(path, body.getBytes(StandardCharsets.UTF_8));
            return this;
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** The host's part: OkDownload's provider, and a device with free storage and this GL ES version. */
    public static void setUpHost(int glEsVersion) {
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(context.getDataDir(), 1 << 16, 1 << 16, 1 << 16);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEsVersion;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    private static int gamesBefore;

    public static ActivityController<MainActivity> startGame() {
        gamesBefore = scriptCalls("initialize").size();
        setUpHost(0x20000);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The same-version start: the game runs with no downloads. */
    public static MainActivity startRunningGame(Server server) {
        server.put("/api/getjsconf", "{\"version\":1,\"entry\":\"http://127.0.0.1:8090/cdn/index.js\"}");
        MainActivity activity = startGame().get();
        runUntilGameRuns();
        return activity;
    }

    /** Until the engine of the last startGame runs. */
    public static void runUntilGameRuns() {
        runUntil(() -> scriptCalls("initialize").size() > gamesBefore);
        runUntil(() -> true);
    }

    /** What script received under this name, in order. */
    public static List<String> scriptCalls(String name) {
        return logged(EgretNativeAndroid.TAG, name);
    }

    /** The last thing script received under this name, or null. */
    public static String last(String name) {
        List<String> calls = scriptCalls(name);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** What follows name in each message logged under tag that is name or starts with name and a space. */
    public static List<String> logged(String tag, String name) {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if ((item.msg + " ").startsWith(name + " ")) calls.add(item.msg.substring(Math.min(item.msg.length(), name.length() + 1)));
        }
        return calls;
    }
}
