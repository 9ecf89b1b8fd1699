/* Stand-in for libminicamera.so (com.melsatra.minicamera.Driver, the older USB camera driver):
 * nothing in the program drives that camera, so the library only loads. */
