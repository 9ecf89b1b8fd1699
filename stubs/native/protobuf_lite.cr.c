/* Stand-in for libprotobuf_lite.cr.so (protobuf-lite (WebRTC)): the Java side only loads it, nothing is called. */
