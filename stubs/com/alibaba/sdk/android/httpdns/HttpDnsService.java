package com.alibaba.sdk.android.httpdns;

/** Stand-in for Aliyun HttpDns 1.x (not served): a host-to-IP lookup that never blocks. */
public interface HttpDnsService {
    /** The cached IP of the host, or null while it is being looked up in the background. */
    String getIpByHostAsync(String host);
}
