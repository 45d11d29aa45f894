/*
 * Sends one HTTP request per call on the calling thread and reports the result through the
 * callback. request builds the URL from a base taken from a system property; for a POST it writes
 * params as the body, otherwise it appends them as a query. It then reads the success or error
 * stream as UTF-8 text. Codes 200–299 go to onSuccess; other codes and any IOException go to
 * onFailure.
 */
package com.garrebex.photo3deffecteditor.FirstPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the store server. Its base URL is the system property store.base.url.
 */
public class NetworkHelper {

    /**
     * Used only when the store.base.url property isn't set.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/";

    public interface ResponseCallback {
        void onSuccess(int code, String body);

        void onFailure(int code, String body);
    }

    /**
     * params is the query string of a GET, or the form body of a POST.
     */
    public static void request(String params, String path, boolean post, ResponseCallback callback) {
        try {
            String url = System.getProperty("store.base.url", DEFAULT_BASE_URL) + path;
            // params must not be null, since both branches use it; empty params add no "?".
            if (!post && params.length() > 0) {
                url += "?" + params;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Turning on output makes HttpURLConnection send a POST.
            if (post) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            // getErrorStream can return null when there is no error body; read turns that into an
            // empty string.
            String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (ok) {
                callback.onSuccess(code, body);
            } else {
                callback.onFailure(code, body);
            }
        } catch (IOException e) {
            // Code -1 marks a failure with no HTTP status, and the exception text stands in for
            // the body.
            callback.onFailure(-1, e.toString());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
