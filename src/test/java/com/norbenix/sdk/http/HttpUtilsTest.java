/*
 * Exercises HttpUtils and RequestPrams against the local TestSupport server on port 8090: JSON
 * parsing into a given class, error codes for non-200 replies and refused connections, redirected
 * POSTs that keep their parameters, and an HTTPS POST over a throwaway self-signed certificate.
 * Callbacks are collected by Result and awaited.
 */
package com.norbenix.sdk.http;

import static com.quavalin.cs.TestSupport.runUntil;
import static org.junit.Assert.*;

import com.norbenix.sdk.http.bean.RequestPrams;
import com.norbenix.sdk.http.interf.HttpCallBackListener;
import com.quavalin.cs.TestSupport.Server;
import com.quavalin.cs.utils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    public static class Reply {
        public int code;
        public Map<String, String> data;
    }

    /** Collects what the listener is told. */
    static class Result implements HttpCallBackListener {
        /**
         * Volatile because the callbacks may run on another thread than the one polling in await.
         */
        volatile Object reply;
        volatile String errCode;
        volatile String errMsg;

        @Override
        public void onSucsess(Object resopne) {
            reply = resopne;
        }

        @Override
        public void onError(String errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        @Override
        public void onLockOpen() {
        }

        /**
         * Returns once either callback has fired, with TestSupport.runUntil doing the waiting; a
         * success leaves errCode null and an error leaves reply null.
         */
        Result await() {
            runUntil(() -> reply != null || errCode != null);
            return this;
        }
    }

    @Test
    public void getParsesA200AndReportsOtherCodesAndIoErrors() throws Exception {
        Result ok = new Result();
        Result missing = new Result();
        try (Server server = new Server()) {
            server.put("/a", "{\"code\":1,\"data\":\"\"}");
            HttpUtils.getIntence().url("http://127.0.0.1:8090/a").prams(Collections.singletonMap("k", "v w")).setClazz(Reply.class).get(ok);
            HttpUtils.getIntence().url("http://127.0.0.1:8090/b").setClazz(Reply.class).get(missing);
            Reply reply = (Reply) ok.await().reply;
            assertEquals(1, reply.code);
            assertEquals("aaa", reply.data.get("abc"));
            // An unregistered path yields its status code as errCode, here 404, instead of a
            // parsed reply.
            assertEquals("404", missing.await().errCode);
        }
        Result refused = new Result();
        // Outside the try the server is closed, so the same URL is refused and the error is -200
        // with the message asking to check or switch network and retry.
        HttpUtils.getIntence().url("http://127.0.0.1:8090/a").setClazz(Reply.class).get(refused);
        assertEquals("-200", refused.await().errCode);
        assertEquals("请求连接失败,请检查或切换网络后重试", refused.errMsg);
    }

    @Test
    public void postFollowsRedirectsWithItsParameters() throws Exception {
        Result ok = new Result();
        try (Server server = new Server()) {
            // The server answers /old with a redirect to /new.
            server.redirects.put("/old", "http://127.0.0.1:8090/new");
            server.put("/new", "{\"code\":2}");
            HttpUtils.getIntence().url("http://127.0.0.1:8090/old").prams(Collections.singletonMap("k", "v w")).setClazz(Reply.class).post(ok);
            assertEquals(2, ((Reply) ok.await().reply).code);
            // Both hops are recorded with the form-encoded parameter, k=v+w for the value with a
            // space, so the POST body follows the redirect.
            assertEquals(java.util.Arrays.asList("/old k=v+w", "/new k=v+w"), server.requests);
        }
    }

    @Test
    public void httpsPostSendsItsParametersOverTls() throws Exception {
        File store = File.createTempFile("server", ".p12");
        // keytool refuses an existing empty keystore file, so the temp file is deleted and only
        // its unique path is kept.
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as trust store, so the client accepts the self-signed
        // certificate through the shared SSLContext.
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        try (Server server = new Server(https)) {
            server.put("/pay", "{\"code\":3}");
            RequestPrams prams = new RequestPrams();
            prams.setUrl("https://127.0.0.1:8090/pay");
            prams.setSslContext(ssl);
            prams.setPrams(Collections.singletonMap("order", "o 1"));
            HttpsURLConnection connection = prams.httpsPost();
            assertEquals(200, connection.getResponseCode());
            assertEquals("{\"code\":3}\n", utils.readString(connection.getInputStream()));
            // The parameter reaches the server form-encoded, o+1 for o 1.
            assertEquals(java.util.Arrays.asList("/pay order=o+1"), server.requests);
        }
    }
}
