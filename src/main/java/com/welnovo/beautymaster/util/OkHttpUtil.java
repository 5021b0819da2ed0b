/*
 * Fetches a URL with a GET request and returns the body as a string. It uses one lazily created
 * shared client unless the caller passes its own.
 */
package com.welnovo.beautymaster.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUtil {
    private static OkHttpClient client;

    /**
     * Connect and write attempts time out after 10 seconds, and reads time out after 30 seconds
     * without data.
     */
    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        return builder.build();
    }

    private static OkHttpClient getClient() {
        if (client == null) {
            synchronized (OkHttpUtil.class) {
                if (client == null) {
                    client = createClient();
                }
            }
        }
        return client;
    }

    public static String fetchUrl(String url) {
        return fetchWithClient(url, getClient());
    }

    public static String fetchWithClient(String url, OkHttpClient client) {
        try {
            Request request = new Request.Builder().url(url).get().build();
            // Any exception gives an empty string, which looks the same as an empty body. The
            // status code is not checked, so the body of an error response is returned as well.
            return client.newCall(request).execute().body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
