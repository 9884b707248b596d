/*
 * Process-wide singleton that sends asynchronous GET and form POST requests through one shared
 * OkHttpClient and hands results to an HttpCallback. Both get and post replace the User-Agent
 * header with the value from DownloadConfig and enqueue the call. On a transport failure or a
 * status outside 200-299, they pass the error to DownloadConfig.reportError and call onError. A
 * successful body is read as a string and given to onSuccess. Callbacks run on OkHttp's background
 * threads, not on the caller's thread. deleteToken builds a one-field form and sends it through
 * post, only logging the outcome.
 */
package com.velnoza.logomaker.manager;

import android.util.Log;

import com.velnoza.logomaker.service.DeleteTokenRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import com.prilaren.cdn.DownloadConfig;
import com.prilaren.feedback.http.HttpError;
import com.prilaren.network.HttpClientFactory;

public class HttpManager {

    private static String TAG = "HttpManager" ;
    /**
     * Built eagerly when the class loads, so getInstance needs no locking and never returns null.
     */
    private static HttpManager INSTANCE = new HttpManager() ;
    /**
     * Assigned once in the constructor and shared by every request this manager sends.
     */
    private OkHttpClient client;

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    private HttpManager() {
        initClient();
    }

    public void get(final String url, final HttpCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", DownloadConfig.getInstance().getUserAgent())
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e.toString()) ;
                callback.onError(HttpError.RequestError, "请求失败!!!");
                // -1 is passed as the code because no HTTP response exists on this path.
                DownloadConfig.getInstance().reportError(e, -1, url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        // With a null body neither onSuccess nor onError is called for this
                        // request.
                        if (body != null) {
                            // string() reads the whole body into memory and closes it, which also
                            // releases the response.
                            callback.onSuccess(body.string());
                        }
                    } catch (IOException e) {
                        callback.onError(HttpError.ResponseParseError, "响应解析失败");
                    }
                } else {
                    DownloadConfig.getInstance().reportError(null, response.code(), url);
                    // The body is never read on this branch, so the response is closed here to
                    // free its connection, and message() still works afterwards.
                    response.close();
                    callback.onError(HttpError.ResponseError, response.message());
                }
            }
        });
    }

    private void initClient() {
        // The constructor is the only caller, so the client is fetched from HttpClientFactory
        // exactly once.
        if (client == null) {
            client = HttpClientFactory.getClient();
        }
    }


    /**
     * Sends the token as the form field "token"; success and failure are both only logged, so
     * callers get no result back.
     */
    public void deleteToken(String token) {
        DeleteTokenRequest request = new DeleteTokenRequest();
        request.token = token;
        FormBody body = new FormBody.Builder()
                .add("token", request.token)
                .build();
        post("https://push.api.example/apps/user/delete", new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                Log.e(TAG, "onSuccess: " + data) ;
            }

            @Override
            public void onError(HttpError error, String errorMsg) {
                Log.e(TAG, "onSuccess: " + errorMsg) ;
            }
        },body);
    }
    public void post(final String url, final HttpCallback callback,FormBody body) {
        Request request = new Request.Builder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", DownloadConfig.getInstance().getUserAgent())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Here the error is reported before onError runs, the reverse of the order used in
                // get.
                DownloadConfig.getInstance().reportError(e, -1, url);
                callback.onError(HttpError.RequestError, "请求失败!!!");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            callback.onSuccess(responseBody.string());
                        }
                    } catch (IOException e) {
                        callback.onError(HttpError.ResponseParseError, "响应解析失败");
                    }
                } else {
                    DownloadConfig.getInstance().reportError(null, response.code(), url);
                    response.close();
                    callback.onError(HttpError.ResponseError, response.message());
                }
            }
        });
    }


    /**
     * Both methods are called on an OkHttp worker thread, so implementations must move any UI work
     * to the main thread themselves.
     */
    public interface HttpCallback {

        void onError(HttpError error, String errorMsg);

        void onSuccess(String data);

    }




}
