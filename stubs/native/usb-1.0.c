/* Stand-in for libusb-1.0.so (libusb): the Java side only loads it, nothing is called. */
