package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Aliyun HttpDns 1.x (not served): the vendor's DNS-over-HTTP server can't be had,
 * so hosts are looked up in the background with the system resolver and kept for a minute.
 */
public class HttpDns {
    private static final long TTL_MS = 60_000L;
    private static final Map<String, HttpDnsService> sServices = new HashMap<>();

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        HttpDnsService service = sServices.get(accountId);
        if (service == null) {
            service = new CachingService();
            sServices.put(accountId, service);
        }
        return service;
    }

    private static class CachingService implements HttpDnsService {
        private final Map<String, String> mIps = new ConcurrentHashMap<>();
        private final Map<String, Long> mExpiry = new ConcurrentHashMap<>();
        private final Map<String, Boolean> mPending = new ConcurrentHashMap<>();
        private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

        @Override
        public String getIpByHostAsync(final String host) {
            Long expiry = mExpiry.get(host);
            String ip = mIps.get(host);
            if (ip != null && expiry != null && expiry > System.currentTimeMillis()) {
                return ip;
            }
            if (mPending.put(host, Boolean.TRUE) == null) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mIps.put(host, InetAddress.getByName(host).getHostAddress());
                            mExpiry.put(host, System.currentTimeMillis() + TTL_MS);
                        } catch (UnknownHostException e) {
                            mIps.remove(host);
                        } finally {
                            mPending.remove(host);
                        }
                    }
                });
            }
            return null;
        }
    }
}
