// Stand-in for okhttp-utils' OkHttpUtils (com.zhy.http.okhttp) on okhttp3: holds the one
// OkHttpClient and starts request builders. Request URLs go through UrlRewriter, so they reach
// the server named by the "remes.server" property when it is set.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** A multipart form POST. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
