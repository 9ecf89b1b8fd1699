/* Stand-in for libyuv.so (libyuv): the Java side only loads it, nothing is called. */
