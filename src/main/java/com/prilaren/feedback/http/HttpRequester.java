package com.prilaren.feedback.http;

import com.prilaren.network.HttpClientFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous requests through the app's one HTTP client; each ends in exactly one callback,
 * on the client's thread.
 */
public class HttpRequester {
    private static final HttpRequester INSTANCE = new HttpRequester();

    public static HttpRequester getInstance() {
        return INSTANCE;
    }

    public void request(String url, HttpResponseCallback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    private void enqueue(Request request, final HttpResponseCallback callback) {
        HttpClientFactory.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(HttpError.RequestError, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        callback.onError(HttpError.ResponseError, response.code() + " " + response.message());
                        return;
                    }
                    callback.onSuccess(body == null ? "" : body.string());
                } catch (IOException e) {
                    callback.onError(HttpError.ResponseParseError, e.toString());
                }
            }
        });
    }

    public interface HttpResponseCallback {
        void onSuccess(String responseStr);

        void onError(HttpError error, String msg);
    }
}
