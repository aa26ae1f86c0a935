/*
 * Holds one request's url, parameter map, result class, tag and SSL context, and opens the
 * HttpURLConnection for it. getPrams turns the map into a form-encoded string that httpGet appends
 * to the url as a query and that openPost and openPostHttps write as the body. httpPost and
 * httpsPost send the POST and, while the reply is 301 or 302, open a new POST to the Location
 * header.
 */
package com.norbenix.sdk.http.bean;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class RequestPrams {
  private String url;
  private Class clazz;
  private Object tag;
  /**
   * Read only by openPostHttps; it has to be set through setSslContext before httpsPost, or
   * getSocketFactory throws a NullPointerException.
   */
  private SSLContext sslContext;
  private Map<String, String> prams;
  /**
   * In milliseconds, applied separately to connecting and to reading, so each phase may take up to
   * 30 seconds.
   */
  private final int TIME_OUT = 30 * 1000;

  public void setPrams(Map<String, String> prams) {
    this.prams = prams;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Class getClazz() {
    return clazz;
  }

  public void setClazz(Class clazz) {
    this.clazz = clazz;
  }

  public Map<String, String> getPrams() {
    return prams;
  }

  public SSLContext getSslContext() {
    return sslContext;
  }

  public void setSslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public Object getTag() {
    return tag;
  }

  /**
   * 获取请求参数
   */
  private String getPrams(Map<String, String> map) throws UnsupportedEncodingException {
    StringBuffer sb = new StringBuffer();
    // A null and an empty map both give "", so httpGet then builds a url ending in "?" and POST
    // bodies are empty.
    if (map == null || map.isEmpty()) {
      return "";
    }
    Set<Map.Entry<String, String>> entries = map.entrySet();
    for (Map.Entry<String, String> entry : entries) {
      sb.append(entry.getKey() + "=");
      // Only values are URL-encoded in UTF-8, keys go in unchanged; a null value becomes the text
      // "null" through the string concatenation.
      sb.append(URLEncoder.encode(entry.getValue() + "", "UTF-8") + "&");
    }
    // Drops the trailing "&": {a="x y", b="1"} builds "a=x+y&b=1&" and returns "a=x+y&b=1", with
    // pairs in the map's iteration order.
    return sb.substring(0, sb.lastIndexOf("&"));
  }

  /**
   * 处理正常请求 Http
   */
  private HttpURLConnection openPost(String url) throws IOException {
    Log.e("string", "url: " + url);
    URL urlPath = new URL(url);
    HttpURLConnection connection = (HttpURLConnection) urlPath.openConnection();
    connection.setRequestMethod("POST");
    // Redirects are followed by httpPost itself, which posts the parameters again.
    connection.setInstanceFollowRedirects(false);
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    connection.setConnectTimeout(TIME_OUT);
    connection.setReadTimeout(TIME_OUT);
    connection.setDoInput(true);
    connection.setUseCaches(true);
    connection.setDoOutput(true);
    // getOutputStream opens the connection and the encoded parameters are written as the body; the
    // reply is read only when the caller asks for the response code.
    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
    outputStream.writeBytes(getPrams(prams));
    outputStream.flush();
    outputStream.close();
    return connection;
  }

  /**
   * 处理正常请求 Https
   */
  private HttpsURLConnection openPostHttps(String url) throws IOException {
    Log.e("string", "url: " + url);
    URL urlPath = new URL(url);
    HttpsURLConnection connection = (HttpsURLConnection) urlPath.openConnection();
    connection.setRequestMethod("POST");
    connection.setInstanceFollowRedirects(false);
    connection.setSSLSocketFactory(sslContext.getSocketFactory());
    connection.setConnectTimeout(TIME_OUT);
    connection.setReadTimeout(TIME_OUT);
    connection.setDoOutput(true);
    connection.setUseCaches(true);
    connection.setDoOutput(true);
    connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
    connection.setRequestProperty("Charset", "UTF-8");
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
    outputStream.writeBytes(getPrams(prams));
    outputStream.flush();
    outputStream.close();
    return connection;
  }


  /**
   * 请求 Get
   */
  public HttpURLConnection httpGet() throws IOException {
    String p = getPrams(prams);
    URL u = new URL(url + "?" + p);
    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
    connection.setReadTimeout(TIME_OUT);
    connection.setConnectTimeout(TIME_OUT);
    connection.setDoInput(true);
    connection.setUseCaches(true);
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    return connection;
  }

  /**
   * 请求 Post
   */
  public HttpURLConnection httpPost() throws IOException {
    HttpURLConnection connection = openPost(url);
    int responseCode = connection.getResponseCode();
    Log.e("string", "responseCode: " + responseCode);
    // Only 301 and 302 are followed; each hop posts the parameters again to the new Location, and
    // any other status, such as 303 or 307, ends the loop and is returned to the caller.
    while (responseCode == 302 || responseCode == 301) {//重定向
      connection = openPost(connection.getHeaderField("Location"));
      responseCode = connection.getResponseCode();
      Log.e("string", "responseCode: " + responseCode);
    }
    return connection;
  }

  /**
   * 请求 Get Https
   */
  public void httpsGet() {

  }

  /**
   * 请求 Https
   */
  public HttpsURLConnection httpsPost() throws IOException {
    HttpsURLConnection connection = openPostHttps(url);
    int responseCode = connection.getResponseCode();
    Log.e("string", "responseCode: " + responseCode);
    // Same loop as httpPost, with each hop opened through openPostHttps and so again using
    // sslContext.
    while (responseCode == 302 || responseCode == 301) {//重定向
      String location = connection.getHeaderField("Location");
      connection = openPostHttps(location);
      responseCode = connection.getResponseCode();
      Log.e("string", "responseCode: " + responseCode);
    }
    return connection;
  }

  /**
   * 请求 下载文件
   */
  public void httpDownFile() {

  }

  /**
   * 传输图片
   */
  public void httpImage() {

  }


}
