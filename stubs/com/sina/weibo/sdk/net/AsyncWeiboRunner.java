package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Sina Weibo SDK 4.x (not served): sends a request with OkHttp and answers the
 * listener on the main thread. The system property "panocam.weibo.url", when set, is the base URL
 * that requests to Weibo's API host go to instead.
 */
public class AsyncWeiboRunner {
    public static final String URL_PROPERTY = "panocam.weibo.url";
    private static final String API = "https://api.weibo.com/";
    private static final OkHttpClient sClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        if (url.startsWith(API)) {
            // Unlike the real SDK, requests under the Weibo API host are rebased when this
            // property is set: the part after the host, such as 2/statuses/update.json, is
            // appended to the property's text as it stands.
            url = System.getProperty(URL_PROPERTY, API) + url.substring(API.length());
        }
        Request.Builder request = new Request.Builder();
        if ("GET".equalsIgnoreCase(httpMethod)) {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
            request.url(httpUrl.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            request.url(url).method(httpMethod.toUpperCase(), form.build());
        }
        sClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(listener, null, new WeiboException(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    post(listener, body, null);
                } else {
                    post(listener, null, new WeiboException(body));
                }
            }
        });
    }

    private void post(final RequestListener listener, final String body, final WeiboException error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onWeiboException(error);
                } else {
                    listener.onComplete(body);
                }
            }
        });
    }
}
