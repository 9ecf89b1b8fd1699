/* Stand-in for libapeg.so (an image codec library): the Java side only loads it, nothing is called. */
