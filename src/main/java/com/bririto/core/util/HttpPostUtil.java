/*
 * Builds and sends a multipart/form-data POST. Callers queue text and file parameters, then send
 * opens the connection through initConnection and writes every file part, then every text part
 * plus a fixed devType part, then the closing delimiter, and returns the response body as a
 * string. The connection and data stream are instance fields that send sets before the write
 * helpers use them, so those helpers work only inside send. Queued parameters remain after send
 * until clearAllParameters runs, so a reused instance sends them again. HttpDownloader also calls
 * the static initConn for the same POST settings and cookie.
 */
package com.bririto.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bririto.core.activity.CrashApplication;
import com.bririto.core.exception.MessageException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpPostUtil {
    /**
     * Each part opens with "--" plus this value and the body ends with "--" + boundary + "--", so
     * it must not occur inside any value or file content.
     */
    String boundary = "--------httppost123";
    URL url;
    HttpURLConnection conn;
    DataOutputStream ds;

    List<TextHolder> texts = new ArrayList<TextHolder>();
    List<FileHolder> files = new ArrayList<FileHolder>();

    public HttpPostUtil(String url) throws Exception {
        if (url.startsWith("http://")) {
            this.url = new URL(url);
        } else {
            String host = (String) CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "");
            this.url = new URL("http://" + host + "/bririto" + url);
        }
    }

    /**
     * Same resolution as the constructor; it affects only connections opened by later send calls.
     */
    public void setUrl(String url) throws Exception {
        if (url.startsWith("http://")) {
            this.url = new URL(url);
        } else {
            String host = (String) CommonsUtil.getSharedPreferencesVal("URL_HOST_KEY", "");
            this.url = new URL("http://" + host + "/bririto" + url);
        }
    }

    public void addTextParameter(String key, String value) {
        TextHolder holder = new TextHolder(key, value);
        texts.add(holder);
    }

    public void addFileParameter(String key, File file, String fileName) {
        FileHolder holder = new FileHolder(key, file, fileName);
        files.add(holder);
    }

    public void clearAllParameters() {
        texts.clear();
        files.clear();
    }

    public String send() throws Exception {
        initConnection();
        try {
            conn.connect();
        } catch (SocketTimeoutException e) {
            // A connect timeout surfaces as an unchecked RuntimeException with no message.
            throw new RuntimeException();
        }
        ds = new DataOutputStream(conn.getOutputStream());
        // File parts go first, then text parts; paramsEnd must be the last write.
        writeFileParams();
        writeStringParams();
        paramsEnd();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        int b;  
        // Reads the whole response into memory one byte at a time.
        while ((b = in.read()) != -1)  
            out.write(b);  
        conn.disconnect();
        byte[] bytes  = out.toByteArray();
        // Decoded with the platform default charset.
        return new String(bytes);
    }

    private void initConnection() throws Exception {
        this.conn = (HttpURLConnection) url.openConnection();
        HttpPostUtil.initConn(this.conn);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public static void initConn(HttpURLConnection conn) throws ProtocolException {
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // Only the connect timeout is set here, not a read timeout.
        conn.setConnectTimeout(CustomerHttpClient.TIME_OUT_TIME);
        conn.setRequestProperty("charset", "UTF-8");
        conn.setRequestMethod("POST");
        SharedPreferences sp = CrashApplication.getInstance().getSharedPreferences(CrashApplication.getInstance().getPackageName(), Context.MODE_PRIVATE);
        // The session id saved under SESSION_ID_KEY in the app's private preferences is sent as
        // the JSESSIONID cookie; if none is saved the cookie value is empty.
        conn.setRequestProperty("Cookie", "JSESSIONID=" + sp.getString("SESSION_ID_KEY", ""));
    }

    private void writeStringParams() throws Exception {
        LogUtil.logDebug("提交的参数：", texts.size() + "---");
        // sb only mirrors the text parts for the debug log; the request body itself goes to ds.
        StringBuilder sb = new StringBuilder();
        for (TextHolder holder : texts) {
            sb.append("--" + boundary + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + holder.getKey() + "\"\r\n");
            sb.append("\r\n");
            sb.append(encode(holder.getValue()) + "\r\n");
            
            // writeBytes keeps only the low byte of each char, which is why values pass through
            // encode first.
            ds.writeBytes("--" + boundary + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"" + holder.getKey() + "\"\r\n");
            ds.writeBytes("\r\n");
            ds.writeBytes(encode(holder.getValue()) + "\r\n");
        }
        
        // A devType=ANDROID part follows the caller's parameters on every send, even when no text
        // parameters were queued.
        ds.writeBytes("--" + boundary + "\r\n");
        ds.writeBytes("Content-Disposition: form-data; name=\"devType\"\r\n");
        ds.writeBytes("\r\n");
        ds.writeBytes(encode("ANDROID") + "\r\n");
        LogUtil.logDebug("提交参数", sb.toString());
    }
    
    private void writeFileParams() throws Exception {
        // sb keeps a copy for logging only.
        StringBuilder sb = new StringBuilder();
        LogUtil.logDebug("提交的文件数：", files.size() + "---");
        for (FileHolder holder : files) {
            sb.append("--" + boundary + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + holder.getKey() + "\"; filename=\"" + encode(holder.getFileName()) + "\"\r\n");
            sb.append("Content-Type: " + getContentType(holder.getFile()) + "\r\n");
            sb.append("\r\n");
            sb.append(getBytes(holder.getFile()));
            sb.append("\r\n");
            
            ds.writeBytes("--" + boundary + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"" + holder.getKey() + "\"; filename=\"" + encode(holder.getFileName()) + "\"\r\n");
            ds.writeBytes("Content-Type: " + getContentType(holder.getFile()) + "\r\n");
            ds.writeBytes("\r\n");
            // Each file is read fully into memory, and getContentType and getBytes run once for
            // the log copy and again for the body.
            ds.write(getBytes(holder.getFile()));
            ds.writeBytes("\r\n");
        }
        LogUtil.logDebug("提交文件信息", sb.toString());
    }

    private String getContentType(File f) throws Exception {
        Boolean isImage = FileType.isImageFile(f);
        if (isImage) {
            return "image/*";
        } else {
            return "application/octet-stream";
        }
    }

    private byte[] getBytes(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        byte[] b = new byte[1024];  
        int n;  
        while ((n = in.read(b)) != -1) {  
            out.write(b, 0, n);  
        }  
        in.close();  
        return out.toByteArray();  
    }

    private void paramsEnd() throws Exception {
        // The closing delimiter has "--" on both sides of the boundary.
        ds.writeBytes("--" + boundary + "--" + "\r\n");
        ds.writeBytes("\r\n");
    }

    /**
     * Re-maps the UTF-8 bytes of value one byte per char as ISO-8859-1, so writeBytes emits the
     * original UTF-8 bytes: "中" becomes chars U+00E4 U+00B8 U+00AD, written as E4 B8 AD. Values
     * that StringUtils.isEmpty reports empty are sent as an empty string.
     */
    private String encode(String value) {
        try {
            if (StringUtils.isEmpty(value))
                value = "";
            return new String(value.getBytes("utf-8"), "iso-8859-1");
        } catch (Exception e) {
            throw new MessageException("无法编码参数：" + value);
        }
    }

    /**
     * One queued file part: the form field name, the file whose content is sent and the filename
     * placed in the part header, each set once in the constructor.
     */
    private class FileHolder {
        private String key;
        private File file;
        private String fileName;
        
        public FileHolder(String key, File file, String fileName) {
            this.key = key;
            this.file = file;
            this.fileName = fileName;
        }

        public String getKey() {
            return key;
        }

        public File getFile() {
            return file;
        }
        
        public String getFileName() {
            return fileName;
        }
    }

    /**
     * Key and value of one queued text part, set once in the constructor.
     */
    private class TextHolder {
        private String key;
        private String value;

        public TextHolder(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
