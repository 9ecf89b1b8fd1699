/* Stand-in for libevent.so (libevent): the Java side only loads it, nothing is called. */
