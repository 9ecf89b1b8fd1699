/*
 * Builds and caches one Retrofit per API host, each backed by its own OkHttpClient. The two
 * getters create a shared HashMap keyed by host name on first use, build an entry the first time a
 * host is asked for, and return the same instance afterwards. ApiFactory calls them to create
 * service proxies. Each client adds device, language, country, host and optional token headers to
 * every request, resolves names through OkHttpDns and checks certificates against the configured
 * host.
 */
package com.melsatra.insta360.model.api.support;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.util.SystemUtils;

import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class RetrofitFactory {
    private static final Logger sLogger = Logger.getLogger(RetrofitFactory.class);
    /**
     * Keyed by host constant, not by base URL, so the two APIs keep separate entries even when the
     * system property gives them the same base URL.
     */
    private static HashMap<String, Retrofit> sRetrofitHashMap;

    public static Retrofit getInstaApiRetrofit() {
        // The system property "panocam.api.url", when set, points both API hosts at another backend.
        String host = ApiConfig.INSTA_API_HOST;
        if (sRetrofitHashMap == null) {
            sRetrofitHashMap = new HashMap<>();
        }

        if (sRetrofitHashMap.get(host) == null) {
            // The property is read only when the entry is first built; changing it later has no
            // effect on the cached Retrofit.
            String baseUrl = System.getProperty("panocam.api.url", ApiConfig.INSTA_API_BASE_URL);
            sRetrofitHashMap.put(host, build(getInstaApiClient(host), baseUrl));
        }

        return sRetrofitHashMap.get(host);
    }


    public static Retrofit getInstaOpenApiRetrofit() {
        String host = ApiConfig.INSTA_OPEN_API_HOST;
        if (sRetrofitHashMap == null) {
            sRetrofitHashMap = new HashMap<>();
        }

        if (sRetrofitHashMap.get(host) == null) {
            String baseUrl = System.getProperty("panocam.api.url", ApiConfig.INSTA_OPEN_API_BASE_URL);
            sRetrofitHashMap.put(host, build(getInstaApiClient(host), baseUrl));
        }

        return sRetrofitHashMap.get(host);
    }


    /**
     * The RxJava call adapter lets service methods return rx Observables, and the fastjson
     * converter turns JSON bodies into objects.
     */
    public static Retrofit build(OkHttpClient okHttpClient, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        return retrofit;
    }

    public static okhttp3.OkHttpClient getInstaApiClient(final String host) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    FrameworksApplication context = FrameworksApplication.getInstance();

                    context.getResources().getConfiguration().locale.getLanguage();

                    LoginUser loginUser = LoginUser.getInstance();
                    // With no logged-in user the token is the empty string, and the check below
                    // then leaves out the X-User-Token header.
                    String token = (loginUser == null) ? "" : loginUser.getUserToken();

                    Request.Builder builder = chain.request().newBuilder();
//                    如果需要公共参数或都是token等数据，可在这里添加
                    builder.addHeader("X-Equipment-Code", SystemUtils.getCustomizedDeviceID());
                    builder.addHeader("X-Language",
                            AirLanguageManager.getInstance().getCurrentLanguage().getAbbreviation());
                    sLogger.d("air api: " + AirLanguageManager.getInstance().getCurrentLanguage().getAbbreviation());

                    // The Host header is always the host constant, so even when the property
                    // points the base URL elsewhere, the server sees the configured host name.
                    builder.addHeader("Host", host);

                    // A null country becomes an empty header value, because OkHttp rejects null
                    // header values.
                    builder.addHeader("X-Country",
                            FrameworksApplication.getInstance().mCountry == null ?
                            "" : FrameworksApplication.getInstance().mCountry);

                    if (!TextUtils.isEmpty(token)) {
                        builder.addHeader("X-User-Token", token);
                    }
                    Request request = builder.build();
                    // chain.proceed sends the rebuilt request, and the incoming request object is
                    // left unchanged.
                    return chain.proceed(request);
                })
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // connections may go to an HttpDns IP, so check the certificate against the API host
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    }
                })
                .dns(OkHttpDns.getInstance(FrameworksApplication.getInstance()))
                .build();
        return okHttpClient;
    }

}
