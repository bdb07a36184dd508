/*
 * Sends form posts, GET requests and multipart uploads to the configured server, and opens server
 * pages in a WebView. Relative paths go through getUrl, which prefixes the host stored in shared
 * preferences plus /bririto. The stored session id travels as a JSESSIONID cookie: it is set
 * directly on GET requests and put in the CookieManager for WebView pages. Each request method
 * checks connectivity first and returns the NO_NET JSON instead of connecting when offline.
 * httpPost and httpGet add devType to the request and hand the connection to read, which drains
 * the body as UTF-8 and disconnects in a finally block.
 */
package com.bririto.core.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririto.core.activity.CrashApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** 与服务器交互：相对地址加上 http://URL_HOST_KEY/bririto，带上 JSESSIONID */
public class HttpUtils {

    /** 没有网络时的返回，JsonUtils 据 noNet 提示网络连接失败 */
    private static final String NO_NET = "{\"noNet\":\"1\",\"result\":false,\"msg\":\"网络连接失败\"}";

    private static String getUrl(String url) {
        if (url != null && url.startsWith("http://")) {
            return url;
        }
        return "http://" + CommonsUtil.getSharedPreferencesVal(Constants.URL_HOST_KEY, "") + "/bririto" + url;
    }

    /**
     * Reads the id saved under SESSION_ID_KEY; the same value feeds both the GET cookie and the
     * WebView cookie.
     */
    private static String getSessionId() {
        return CommonsUtil.getSharedPreferencesVal(Constants.SESSION_ID_KEY, "");
    }

    /**
     * Builds an x-www-form-urlencoded body that always starts with devType, followed by each
     * parameter with its key and value URL-encoded in UTF-8. A null value is sent as an empty
     * field, so {name: "a b", memo: null} gives devType=...&name=a+b&memo=. Connection setup
     * beyond the read timeout and content type is left to HttpPostUtil.initConn.
     */
    public static String httpPost(String url, Map<String, String> params) throws Exception {
        if (!isNetworkConnected(CrashApplication.getInstance())) {
            return NO_NET;
        }
        StringBuilder body = new StringBuilder("devType=" + Constants.DEV_TYPE);
        for (Map.Entry<String, String> e : params.entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue();
            body.append("&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
        }
        LogUtil.logDebug("httpPost", url + " " + body);
        HttpURLConnection conn = (HttpURLConnection) new URL(getUrl(url)).openConnection();
        HttpPostUtil.initConn(conn);
        conn.setReadTimeout(CustomerHttpClient.TIME_OUT_TIME);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // getOutputStream connects and sends the headers, so every setRequestProperty call has to
        // come before it.
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    public static String httpGet(String url) throws Exception {
        if (!isNetworkConnected(CrashApplication.getInstance())) {
            return NO_NET;
        }
        String fullUrl = getUrl(url);
        // devType is joined with & when the address already has a query: "/list.do" ends in
        // ?devType=..., while "/list.do?id=3" ends in &devType=....
        fullUrl += (fullUrl.contains("?") ? "&" : "?") + "devType=" + Constants.DEV_TYPE;
        LogUtil.logDebug("httpGet", fullUrl);
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setUseCaches(false);
        conn.setConnectTimeout(CustomerHttpClient.TIME_OUT_TIME);
        conn.setReadTimeout(CustomerHttpClient.TIME_OUT_TIME);
        // Unlike httpPost, the session cookie and both timeouts are set here directly on the
        // connection.
        conn.setRequestProperty("Cookie", "JSESSIONID=" + getSessionId());
        return read(conn);
    }

    /** 带文件的表单提交，files 的 key 为表单项名称 */
    public static String uploadSubmit(String url, Map<String, String> params, Map<String, File> files) throws Exception {
        if (!isNetworkConnected(CrashApplication.getInstance())) {
            return NO_NET;
        }
        // HttpPostUtil receives the url as given. Text parameters are added first, then one file
        // part per map entry, named by the map key and carrying the file's own name as the
        // filename.
        HttpPostUtil post = new HttpPostUtil(url);
        for (Map.Entry<String, String> e : params.entrySet()) {
            post.addTextParameter(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            post.addFileParameter(e.getKey(), e.getValue(), e.getValue().getName());
        }
        return post.send();
    }

    /**
     * Reads the whole response into memory in 4 KB chunks and decodes it as UTF-8, whatever
     * charset the response declares. getInputStream throws for error statuses such as 404 or 500,
     * so those reach the caller as exceptions, while the finally block still disconnects.
     */
    private static String read(HttpURLConnection conn) throws Exception {
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            String result = new String(out.toByteArray(), "UTF-8");
            LogUtil.logDebug("返回", result);
            return result;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline. A
     * network that exists but is still connecting also counts as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same as the four-argument form with fitScreen false, so the page keeps its own layout width.
     */
    public static void initWebView(Activity activity, String url, WebView webView) {
        initWebView(activity, url, webView, false);
    }

    /** 在 WebView 中打开服务器页面，fitScreen 为 true 时页面缩放到屏幕大小（图表页） */
    public static void initWebView(Activity activity, String url, WebView webView, boolean fitScreen) {
        // The session cookie is stored for the full page address before loadUrl, so the first page
        // request already carries it.
        String fullUrl = getUrl(url);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(fullUrl, "JSESSIONID=" + getSessionId());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        if (fitScreen) {
            // Wide viewport plus overview mode lays the page out at its own width and then zooms
            // out to fit the screen. Built-in zoom lets the user zoom back in.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(true);
        }
        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(fullUrl);
    }

    /** 显示 html 内容，相对地址的图片从服务器取 */
    public static void loadHtmlData(String html, WebView webView) {
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The base URL is the server address under /bririto, so relative image and link addresses
        // in html resolve against the server.
        webView.loadDataWithBaseURL(getUrl(""), html, "text/html", "UTF-8", null);
    }
}
