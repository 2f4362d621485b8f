/*
 * Runs one GET on the shared ThreadPool. fetch appends each param as a URL-encoded query pair,
 * then reads a 200 response body as UTF-8. execute posts either that body or the caught exception
 * to the callback through a Handler on the main looper. Each execute call starts a new fetch of
 * the same request.
 */
package lib.http.kit.task;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import lib.http.kit.request.HttpCallback;
import lib.http.kit.request.HttpRequest;
import shell.app.core.util.ThreadPool;

/**
 * Runs an HttpRequest off the main thread; the body, or the failure, reaches the callback on the main thread.
 */
public class HttpTask {
    private final HttpRequest request;
    private final HttpCallback callback;

    public HttpTask(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public void execute() {
        // Bound to the main looper, so callbacks reach the UI thread whichever thread calls
        // execute.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPool.getInstance().getExecutor().execute(() -> {
            try {
                String body = fetch();
                mainHandler.post(() -> callback.onSuccess(body));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onFailure(e));
            }
        });
    }

    private String fetch() throws IOException {
        StringBuilder url = new StringBuilder(request.url);
        if (request.params != null) {
            for (Object entry : request.params.entrySet()) {
                Map.Entry param = (Map.Entry) entry;
                url.append(url.indexOf("?") < 0 ? '?' : '&')
                        .append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        // Allows 10 s to connect and 15 s for each read. A timeout throws and reaches onFailure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 is a failure, with the full URL in the message.
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
                // server declares.
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
