package com.prilaren.network;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one OkHttp client of the app. When the system property {@link #LOCAL_SERVER} holds a base
 * URL (such as http://127.0.0.1:8080), every request to a host of the code (the *.example hosts)
 * goes to that server instead, scheme and port included; unset, the client is plain.
 */
public class HttpClientFactory {
    public static final String LOCAL_SERVER = "prilaren.localServer";

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                    .build();
        }
        return client;
    }

    private static Request redirect(Request request) {
        String server = System.getProperty(LOCAL_SERVER);
        HttpUrl local = server == null ? null : HttpUrl.parse(server);
        if (local == null || !request.url().host().endsWith(".example")) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(local.scheme())
                .host(local.host())
                .port(local.port())
                .build();
        return request.newBuilder().url(url).build();
    }
}
