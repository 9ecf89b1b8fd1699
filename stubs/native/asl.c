/* Stand-in for libasl.so (a support library): the Java side only loads it, nothing is called. */
