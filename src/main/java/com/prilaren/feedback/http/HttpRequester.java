package com.prilaren.feedback.http;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.prilaren.network.HttpClientFactory;
import com.prilaren.utils.JsonUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous requests through the app's one HTTP client; each ends in exactly one callback,
 * on the client's thread.
 */
public class HttpRequester {
    private static final HttpRequester INSTANCE = new HttpRequester();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public static HttpRequester getInstance() {
        return INSTANCE;
    }

    public void request(String url, HttpResponseCallback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    /**
     * POSTs the params as one JSON object. Params that can't be written as JSON end in
     * ParameterConstructError at once, on the caller's thread, and nothing is sent.
     */
    public void post(String url, Map<String, Object> params, HttpResponseCallback callback) {
        String json;
        try {
            json = JsonUtil.writeValueAsString(params);
        } catch (JsonProcessingException e) {
            callback.onError(HttpError.ParameterConstructError, e.toString());
            return;
        }
        enqueue(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build(), callback);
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
