/*
 * Builds a form, JSON or multipart request from a params map and hands it to send. send enqueues
 * the request on one shared OkHttpClient with 15-second connect and read timeouts. Each outcome is
 * posted to the main looper: ReqYes with the body text for a 2xx answer, or ReqNo with a
 * NetException for a transport error or any other status. The params map goes along as the tag
 * that the handler gets back.
 */
package com.beltevik.sdk.tools.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs to the SDK's server. Requests run in the background; the answer reaches the handler on the
 * main thread.
 */
public class HttpUtil {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType IMAGE_TYPE = MediaType.parse("image/jpeg");
    /**
     * One client is shared by all instances, so the fresh objects from newHttpsIntance still share
     * its connection pool and timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    /**
     * Returns a new instance on each call; the only shared state is the static client.
     */
    public static HttpUtil newHttpsIntance(Context context) {
        return new HttpUtil();
    }

    /** A form POST of params (null values are left out). */
    public void httpsPost(Activity activity, String url, Map<String, ?> params, SdkJsonReqHandler handler) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() != null) {
                // Values are sent as String.valueOf text, so the number 5 goes out as "5".
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(new Request.Builder().url(url).post(form.build()).build(), params, handler);
    }

    /** A POST of params as a JSON object. */
    public void httpsPostJSON(Activity activity, String url, Map<String, Object> params, SdkJsonReqHandler handler) {
        // fastjson writes the whole map as one JSON object body.
        RequestBody body = RequestBody.create(JSON_TYPE, JSON.toJSONString(params));
        send(new Request.Builder().url(url).post(body).build(), params, handler);
    }

    /** A multipart POST of params (null values are left out) and a file under fileKey. */
    public void httpsPostFile(Activity activity, String url, Map<String, ?> params, String fileKey, File file,
                              SdkJsonReqHandler handler) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() != null) {
                body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // The file part is always typed image/jpeg, whatever the file is, and the file's name is
        // sent as the part's filename.
        body.addFormDataPart(fileKey, file.getName(), RequestBody.create(IMAGE_TYPE, file));
        send(new Request.Builder().url(url).post(body.build()).build(), params, handler);
    }

    private void send(Request request, final Object tag, final SdkJsonReqHandler handler) {
        // Created per request. OkHttp runs its callbacks on a background thread, so results are
        // moved to the main thread through this handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new NetException(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so it is consumed in both cases; a
                // missing body reads as "".
                final String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes a NetException with text such as "HTTP 500", and
                    // the body is dropped.
                    fail(new NetException("HTTP " + response.code()));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.ReqYes(tag, body);
                    }
                });
            }

            // Both failure paths use this, so ReqNo is delivered on the main thread like ReqYes.
            private void fail(final NetException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.ReqNo(tag, e);
                    }
                });
            }
        });
    }
}
