/*
 * Performs one blocking HTTP exchange for a RequestTask. The URL is the task's server string
 * followed directly by its path, and a non-null body turns the request into a UTF-8 JSON POST. Any
 * status other than 200 becomes an IOException. Otherwise the whole response body is read as UTF-8
 * and passed to the ResponseParser, and its result is cast unchecked to the caller's type. The
 * callback form runs the same exchange and reports either onSuccess or onError.
 */
package org.zeus;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ms.request.RequestTask;
import ms.util.IoUtils;
import ms.response.ResponseParser;

/**
 * The app's one HTTP path: sends a RequestTask to its server and reads the answer with a
 * ResponseParser, on the calling thread.
 */
public class RequestExecutor {
    private final Context context;
    private final RequestTask task;
    private final ResponseParser parser;

    public RequestExecutor(Context context, RequestTask task, ResponseParser parser) {
        this.context = context;
        this.task = task;
        this.parser = parser;
    }

    @SuppressWarnings("unchecked")
    public <T> Response<T> execute() throws Exception {
        // No separator is added, so the server and path must already join into a valid URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(task.getServer() + task.getPath()).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String body = task.getBody();
            // Without a body, the connection keeps its default GET method.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + task.getPath());
            }
            try (InputStream in = connection.getInputStream()) {
                return new Response<>(code, (T) parser.parse(new String(IoUtils.readAll(in), StandardCharsets.UTF_8)));
            }
        } finally {
            // This runs on every path, including the non-200 throw and parser failures, so the
            // connection is always released.
            connection.disconnect();
        }
    }

    public <T> void execute(ResultCallback<T> callback) {
        Response<T> response;
        try {
            // Only this call is guarded; an exception thrown from onSuccess reaches the caller and
            // is not passed to onError.
            response = execute();
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(response);
    }
}
