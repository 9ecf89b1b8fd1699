/* Stand-in for libc++_shared.so (the C++ runtime): the Java side only loads it, nothing is called. */
