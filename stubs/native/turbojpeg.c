/* Stand-in for libturbojpeg.so (libjpeg-turbo): the Java side only loads it, nothing is called. */
