/*
 * Sends GET, form POST and multipart POST requests through one shared OkHttpClient and hands each
 * result to a NetListener. The public methods build the query or body, the private post catches a
 * malformed URL, and enqueue runs the call on an OkHttp worker thread. Both success and failure
 * are then posted through a Handler on the main looper, so listener code runs on the UI thread.
 */
package com.dalnovo.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalnovo.inf.NetListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls of the customer-service SDK. Answers reach the NetListener on the main thread, with
 * the request URL as tag; a non-2xx status or a network error ends in onFailure.
 */
public class OKHttp3Helper {
    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot build two
     * clients.
     */
    private static OKHttp3Helper instance;
    private final OkHttpClient client;

    private OKHttp3Helper() {
        // One client serves every call, so its connection pool is shared; a call that takes over
        // 15 s to connect, or over 30 s to read or write, fails with an IOException.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OKHttp3Helper getInstance() {
        if (instance == null) {
            instance = new OKHttp3Helper();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * GET with params as the query string.
     */
    public void get(Activity activity, String url, Map<String, Object> params, NetListener listener) {
        // parse returns null for a malformed URL or for one without an http or https scheme; that
        // case goes to onFailure instead of throwing.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(url, new IOException("bad url: " + url), listener);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // A null value is sent as an empty parameter, e.g. {q=null} gives ?q=; other
                // values go through String.valueOf, and the builder percent-encodes them.
                builder.addQueryParameter(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        // The tag passed to the listener is the url string as given, without the query, so callers
        // match answers by their base URL.
        enqueue(url, new Request.Builder().url(builder.build()).get().build(), listener);
    }

    /**
     * POST with params as a form body.
     */
    public void post(Activity activity, String url, Map<String, Object> params, NetListener listener) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Null values become empty fields, as in get; FormBody sends the pairs
                // URL-encoded.
                body.add(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
        post(url, body.build(), listener);
    }

    /**
     * Multipart POST: File values go as file parts, the others as text parts.
     */
    public void sendFile(Activity activity, String url, Map<String, Object> params, NetListener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object value = e.getValue();
                // Only a java.io.File becomes a file part, sent under its own file name as
                // application/octet-stream; a path given as a String is sent as text.
                if (value instanceof File) {
                    File file = (File) value;
                    body.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    // A null value becomes an empty text part.
                    body.addFormDataPart(e.getKey(), value == null ? "" : String.valueOf(value));
                }
            }
        }
        post(url, body.build(), listener);
    }

    private void post(String url, RequestBody body, NetListener listener) {
        Request request;
        try {
            // Unlike HttpUrl.parse in get, Request.Builder.url throws IllegalArgumentException on
            // a malformed URL; it is turned into the same bad-url failure.
            request = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            fail(url, new IOException("bad url: " + url), listener);
            return;
        }
        enqueue(url, request, listener);
    }

    private void enqueue(final String url, Request request, final NetListener listener) {
        // enqueue returns at once; the callbacks run later on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(url, e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status such as 404 or 500 ends in onFailure with the message "HTTP 404" or
                    // "HTTP 500", and the body is never read.
                    if (!response.isSuccessful()) {
                        fail(url, new IOException("HTTP " + response.code()), listener);
                        return;
                    }
                    // The body is read in full here on the worker thread, because the response is
                    // closed in finally before the posted Runnable runs.
                    final String body = response.body() == null ? "" : response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, body);
                        }
                    });
                } catch (IOException e) {
                    // Reading the body can fail partway; that also ends in onFailure.
                    fail(url, e, listener);
                } finally {
                    // Closes the response on every path, including the early return for a bad
                    // status, which frees its connection.
                    response.close();
                }
            }
        });
    }

    private void fail(final String url, final Exception e, final NetListener listener) {
        // Even a bad URL found synchronously in get or post is posted rather than reported inline,
        // so the listener is never called before the request method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(url, e);
            }
        });
    }
}
