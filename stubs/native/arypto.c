/* Stand-in for libarypto.so (a crypto library): the Java side only loads it, nothing is called. */
