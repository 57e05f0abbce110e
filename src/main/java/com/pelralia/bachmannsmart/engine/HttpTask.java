/*
 * Serves as the base for cloud tasks: subclasses supply run() and call send to POST an entity.
 * send swaps in the server from the preferences when the URL begins with the default server,
 * writes the entity with its own content type, reads and throws away the response body, and
 * reports only whether the status was 2xx. Network errors and timeouts reach the caller as
 * IOException.
 */
package com.pelralia.bachmannsmart.engine;

import android.preference.PreferenceManager;

import com.pelralia.bachmannsmart.MyApplication;
import com.pelralia.droid.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

/**
 * A task that talks to the cloud server. The setting "cloud_server" replaces the server part of
 * the addresses (default: the server the tasks name).
 */
public abstract class HttpTask implements Runnable {

    private static final String DEFAULT_SERVER = "https://cloud.example";

    /** Posts the entity; true when the server answered with success (2xx). */
    protected boolean send(String url, HttpEntity entity) throws IOException {
        String server = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance())
                .getString("cloud_server", DEFAULT_SERVER);
        // Only URLs that begin with the default server are redirected; any other URL is used as
        // given. For example, the default server plus "/api/x" becomes the configured server plus
        // "/api/x".
        if (url.startsWith(DEFAULT_SERVER)) {
            url = server + url.substring(DEFAULT_SERVER.length());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds to connect and thirty to read; past either, a SocketTimeoutException,
            // which is an IOException, leaves send.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = connection.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                IOUtil.closeQuietly(out);
            }
            int status = connection.getResponseCode();
            // For statuses of 400 and above the body is in the error stream, and getInputStream
            // would throw instead.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                // Reads and discards the body so the response is fully consumed before the
                // connection is released.
                while (in.read(buffer) != -1) {
                }
                IOUtil.closeQuietly(in);
            }
            // Integer division: 204 / 100 is 2 and 302 / 100 is 3, so only 200 to 299 count as
            // success.
            return status / 100 == 2;
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
