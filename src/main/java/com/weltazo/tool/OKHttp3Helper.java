/*
 * Sends GET requests and JSON POST requests asynchronously through one lazily created singleton.
 * The singleton wraps a single OkHttpClient with a 10 s connect timeout and a 20 s read timeout.
 * get and post only build a Request and hand it to enqueue. enqueue reports to the NetListener on
 * OkHttp's callback thread: onSuccess gets the URL and body text for a 2xx status, and onFailure
 * gets the URL and an IOException otherwise. getInstance is synchronized, so concurrent first
 * calls still create one instance.
 */
package com.weltazo.tool;

import com.weltazo.inf.NetListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Asynchronous HTTP calls of the analytics SDK; the listener hears on OkHttp's thread. */
public class OKHttp3Helper {
    private static OKHttp3Helper instance;
    /**
     * One client serves every call, so all requests share its connection and thread pools.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static synchronized OKHttp3Helper getInstance() {
        if (instance == null) {
            instance = new OKHttp3Helper();
        }
        return instance;
    }

    public void get(String url, NetListener listener) {
        enqueue(new Request.Builder().url(url).build(), listener);
    }

    /** Posts a JSON text. */
    public void post(String url, String json, NetListener listener) {
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        enqueue(new Request.Builder().url(url).post(body).build(), listener);
    }

    private void enqueue(final Request request, final NetListener listener) {
        // The URL text is taken once so that both callbacks report the same string.
        final String url = request.url().toString();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(url, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so that a failure can carry the
                    // server's text; a 404 with body "x" becomes IOException "HTTP 404 x".
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        listener.onSuccess(url, body);
                    } else {
                        listener.onFailure(url, new IOException("HTTP " + response.code() + " " + body));
                    }
                } catch (IOException e) {
                    // Reading the body can throw as well; that is reported as a failure too.
                    listener.onFailure(url, e);
                } finally {
                    // Closing in finally releases the connection on every path, the successful one
                    // included.
                    response.close();
                }
            }
        });
    }
}
