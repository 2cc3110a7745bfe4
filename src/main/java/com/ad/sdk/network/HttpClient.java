/*
 * Singleton wrapper over one OkHttpClient, with a 15 s connect and 30 s read timeout, for POST
 * requests. post sends a plain-text body and upload sends a multipart form carrying a zip file;
 * both go through enqueue, which may redirect the base address and then runs the call
 * asynchronously. The response body is read fully on the OkHttp thread, and a buffered copy is
 * delivered on the main thread. Any failure, including one while reading the body, calls onFailure
 * with no details.
 */
package com.ad.sdk.network;

import androidx.annotation.NonNull;

import com.ad.sdk.base.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：异步执行，响应体在网络线程读完后在主线程回调。
 * 系统属性ad.sdk.server（如http://127.0.0.1:8080）替换服务端地址SERVER。
 */
public class HttpClient {
    public static final String SERVER = "https://sdk.adservice.example";
    private static final HttpClient instance = new HttpClient();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static HttpClient getInstance() {
        return instance;
    }

    public void post(@NonNull String url, @NonNull String body, @NonNull HttpCallback callback) {
        enqueue(url, RequestBody.create(body, MediaType.get("text/plain; charset=utf-8")), callback);
    }

    /**
     * 以multipart上传文件
     */
    public void upload(@NonNull String url, String deviceCode, @NonNull String filePath, @NonNull String fileName, String key, String pkgName, @NonNull HttpCallback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("device_code", deviceCode)
                .addFormDataPart("key", key)
                .addFormDataPart("pkg_name", pkgName)
                .addFormDataPart("file", fileName, RequestBody.create(new File(filePath), MediaType.get("application/zip")))
                .build();
        enqueue(url, body, callback);
    }

    private void enqueue(String url, RequestBody body, HttpCallback callback) {
        String server = System.getProperty("ad.sdk.server");
        if (server != null && url.startsWith(SERVER)) {
            url = server + url.substring(SERVER.length());
        }
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                ThreadUtil.runOnMainThread(callback::onFailure);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Try-with-resources closes the original body once its bytes are copied.
                try (ResponseBody responseBody = response.body()) {
                    // The copy keeps the status and headers but holds the body in memory, so the
                    // callback can read it on the main thread after the original is closed.
                    Response buffered = response.newBuilder()
                            .body(ResponseBody.create(responseBody.bytes(), responseBody.contentType()))
                            .build();
                    ThreadUtil.runOnMainThread(() -> callback.onResponse(buffered));
                } catch (IOException e) {
                    ThreadUtil.runOnMainThread(callback::onFailure);
                }
            }
        });
    }

    /**
     * Both methods are invoked on the main thread through ThreadUtil.runOnMainThread.
     */
    public interface HttpCallback {
        void onResponse(Response response);

        void onFailure();
    }
}
