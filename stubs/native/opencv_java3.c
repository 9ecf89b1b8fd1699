/* Stand-in for libopencv_java3.so (OpenCV): the Java side only loads it, nothing is called. */
