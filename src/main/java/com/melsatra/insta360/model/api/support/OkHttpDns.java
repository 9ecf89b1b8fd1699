/*
 * Resolves host names for OkHttp through the HttpDns SDK and falls back to the system resolver
 * when that service gives no address. One instance is created lazily and shared, and
 * RetrofitFactory installs it on every API client.
 */
package com.melsatra.insta360.model.api.support;

import android.content.Context;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/*****
 * 接入阿里云Dns服务
 */
public class OkHttpDns implements Dns {

    //创建单例方便全局使用
    private static OkHttpDns sInstance = null;
    //阿里云提供的sdk 用于请求阿里云服务器获取ip
    private HttpDnsService mHttpDns;

    private OkHttpDns(Context context) {
        mHttpDns = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
    }

    /**
     * The context from the first call builds the service; later context arguments are ignored.
     */
    public static OkHttpDns getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpDns(context);
        }
        return sInstance;
    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        //通过HTTPDNS获取IP，失败时使用系统DNS
        String ip = mHttpDns.getIpByHostAsync(hostname);
        if (ip == null) {
            return Dns.SYSTEM.lookup(hostname);
        }
        // When the string is an IP literal, getAllByName parses it without a lookup and returns
        // that one address.
        return Arrays.asList(InetAddress.getAllByName(ip));
    }
}
