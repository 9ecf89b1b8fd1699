/* Stand-in for libboringssl.cr.so (BoringSSL (WebRTC)): the Java side only loads it, nothing is called. */
