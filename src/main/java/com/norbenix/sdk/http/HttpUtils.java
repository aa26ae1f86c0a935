/*
 * Runs form-encoded GET and POST requests on background threads and hands each parsed JSON reply,
 * or an error message, to a listener on the Android main thread. A caller takes the shared
 * instance from getIntence, which starts a fresh RequestPrams, then sets url, prams, setClazz and
 * setTag on it, then calls get or post. RequestPrams opens the connection, the body is read and
 * parsed with fastjson into the class from setClazz, and failures go through showError.
 */
package com.norbenix.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.norbenix.sdk.http.bean.RequestPrams;
import com.norbenix.sdk.http.interf.HttpCallBackListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class HttpUtils {

  /**
   * Volatile so that the double-checked creation in getIntence publishes a fully built object to
   * other threads.
   */
  private static volatile HttpUtils instance = null;

  /**
   * Settings for the next request; every getIntence call replaces it, and the builder methods, get
   * and post all read it.
   */
  private RequestPrams requestPrams;

  /**
   * Connections keyed by each request's tag and written from worker threads, hence the
   * synchronized map; a later request with the same tag replaces the earlier entry.
   */
  private final Map<Object, HttpURLConnection> lisTask = Collections.synchronizedMap(new HashMap<Object, HttpURLConnection>());

  private Handler handler;

  private HttpUtils() {
    // Bound to the main looper, so every Runnable posted through it, and with it every onSucsess
    // and onError call, runs on the UI thread.
    handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Creates the instance once, then on each call installs a new RequestPrams, so a chain such as
   * getIntence().url(u).setClazz(C).post(l) never inherits parameters from an earlier request.
   */
  public static HttpUtils getIntence() {
    if (instance == null) {
      synchronized (HttpUtils.class) {
        if (instance == null) {
          instance = new HttpUtils();
        }
      }
    }
    instance.requestPrams = new RequestPrams();
    return instance;
  }

  /**
   * 显示异常
   */
  private void showError(final Exception e, final HttpCallBackListener callBackListener) {
    // Posted rather than run inline, so showError returns at once and the listener hears of the
    // failure later on the main thread; every branch reports code "-200" and only the text
    // differs.
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Branches are tested in order and the first matching type wins, so each subclass comes
        // before the IOException it extends.
        if (e instanceof SocketTimeoutException) {//请求超时
          callBackListener.onError("-200", "请求超时,请检查或切换网络后重试");
        } else if (e instanceof ConnectTimeoutException) {//连接超时
          callBackListener.onError("-200", "连接超时,请检查或切换网络后重试");
        } else if (e instanceof UnknownHostException) {//域名解析失败
          callBackListener.onError("-200", "域名解析失败,请检查或切换网络后重试");
        } else if (e instanceof NoRouteToHostException) {//无法连接远程地址与端口
          callBackListener.onError("-200", "无法连接远程地址与端口,请检查或切换网络后重试");
        } else if (e instanceof ConnectException) {
          callBackListener.onError("-200", "请求连接失败,请检查或切换网络后重试");
        } else if (e instanceof SocketException) {//Socket异常
          callBackListener.onError("-200", "Socket异常,请检查或切换网络后重试");
        } else if (e instanceof InterruptedIOException || e instanceof IOException) {//连接失败
          callBackListener.onError("-200", "连接失败,请检查或切换网络后重试");
        } else if (e instanceof JSONException) {
          callBackListener.onError("-200", "数据格式不正确,请检查或切换网络后重试");
        } else {
          callBackListener.onError("-200", "未知网络异常,请检查或切换网络后重试");
        }
      }
    });
  }

  /**
   * 异步get,获取数据后通过 {@link HttpCallBackListener#onSucsess(Object)}   处理,需传入class
   */
  public void get(final HttpCallBackListener callBackListener) {
    // The request runs on its own thread; only onSucsess and onError are posted to the main
    // thread. It keeps the settings made for it, whatever a later getIntence sets.
    final RequestPrams requestPrams = instance.requestPrams;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          HttpURLConnection httpURLConnection = requestPrams.httpGet();
          // Sends the request and blocks this worker thread until a status line arrives or the 30
          // second timeout in RequestPrams throws into the catch below.
          final int responseCode = httpURLConnection.getResponseCode();

          // The connection is stored only after a status arrives, so a request that fails before
          // this point is never recorded under its tag.
          lisTask.put(requestPrams.getTag(), httpURLConnection);
          ByteArrayOutputStream body = new ByteArrayOutputStream();
          // Only a 200 body is read; any other code would throw here instead of reaching onError.
          InputStream inputStream = responseCode == 200 ? httpURLConnection.getInputStream() : new ByteArrayInputStream(new byte[0]);
          byte[] bytes = new byte[1024768];
          int len;
          // Copies the stream into body chunk by chunk until read returns -1; for a non-200 reply
          // the empty stream ends the loop at once.
          while ((len = inputStream.read(bytes)) != -1) {
            body.write(bytes, 0, len);
          }
          inputStream.close();
          if (responseCode == 200) {
            // an empty "data" string is replaced by a placeholder object so it can be parsed
            String data = body.toString().replaceAll("\"data\":\"\"", "\"data\":{\"abc\":\"aaa\"}");
            Log.e("string", "json=" + body);
            Log.e("string", "data=" + data);
            final Object parseObject = JSON.parseObject(data, requestPrams.getClazz());
            handler.post(new Runnable() {
              @Override
              public void run() {
                callBackListener.onSucsess(parseObject);
              }
            });
          } else {
            handler.post(new Runnable() {
              @Override
              public void run() {
                // The HTTP status becomes the error code, so a 404 reply reaches the listener as
                // onError("404", ...) and no body is read.
                callBackListener.onError(responseCode + "", "网络错误,错误码:" + responseCode + ",请检查网络后重试");
              }
            });
          }
        } catch (Exception e) {
          Log.e("string", "e: " + e);
          e.printStackTrace();
          showError(e, callBackListener);
        }
        // Called directly on the worker thread, not posted, after both success and failure, so it
        // can run before the posted onSucsess or onError has executed.
        callBackListener.onLockOpen();
      }
    }).start();

  }

  /**
   * 异步post,获取数据后通过 {@link HttpCallBackListener#onSucsess(Object)}   处理,需传入class
   * 成功回调 Object,
   * 失败 {@link HttpCallBackListener#onError(String, String)}
   */
  public void post(final HttpCallBackListener callBackListener) {

    // Mirrors get step for step except for how the connection is made, so any change to reading,
    // parsing or callbacks has to be made in both methods.
    final RequestPrams requestPrams = instance.requestPrams;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // httpPost has already sent the body and followed any 301 or 302 replies, so the status
          // read next belongs to the final hop.
          HttpURLConnection httpURLConnection = requestPrams.httpPost();
          final int responseCode = httpURLConnection.getResponseCode();

          lisTask.put(requestPrams.getTag(), httpURLConnection);
          ByteArrayOutputStream body = new ByteArrayOutputStream();
          // Only a 200 body is read; any other code would throw here instead of reaching onError.
          InputStream inputStream = responseCode == 200 ? httpURLConnection.getInputStream() : new ByteArrayInputStream(new byte[0]);
          byte[] bytes = new byte[1024768];
          int len;
          while ((len = inputStream.read(bytes)) != -1) {
            body.write(bytes, 0, len);
          }
          inputStream.close();
          if (responseCode == 200) {
            // an empty "data" string is replaced by a placeholder object so it can be parsed
            String data = body.toString().replaceAll("\"data\":\"\"", "\"data\":{\"abc\":\"aaa\"}");
            Log.e("string", "json=" + body);
            Log.e("string", "data=" + data);
            final Object parseObject = JSON.parseObject(data, requestPrams.getClazz());
            handler.post(new Runnable() {
              @Override
              public void run() {
                callBackListener.onSucsess(parseObject);
              }
            });
          } else {
            handler.post(new Runnable() {
              @Override
              public void run() {
                callBackListener.onError(responseCode + "", "网络错误,错误码:" + responseCode + ",请检查网络后重试");
              }
            });
          }
        } catch (Exception e) {
          Log.e("string", "e: " + e);
          e.printStackTrace();
          showError(e, callBackListener);
        }
        callBackListener.onLockOpen();
      }
    }).start();
  }

  /**
   * Writes into the RequestPrams from the latest getIntence and returns the shared instance for
   * chaining; without a new getIntence, a setter called after get or post changes the same object
   * that request's thread is reading.
   */
  public HttpUtils prams(Map<String, String> prams) {
    instance.requestPrams.setPrams(prams);
    return this;
  }

  /**
   * This class is the target type for fastjson in get and post, and so the type of the object
   * onSucsess receives.
   */
  public HttpUtils setClazz(Class clazz) {
    instance.requestPrams.setClazz(clazz);
    return this;
  }

  /**
   * Within this code the tag serves only as the key into lisTask.
   */
  public HttpUtils setTag(Object o) {
    instance.requestPrams.setTag(o);
    return this;
  }

  /**
   * httpPost uses the url as given, while httpGet appends "?" and the encoded parameters to it.
   */
  public HttpUtils url(String url) {
    instance.requestPrams.setUrl(url);
    return this;
  }
}
