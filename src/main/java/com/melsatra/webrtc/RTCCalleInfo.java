/*
 * Declares an empty class with no fields or methods.
 */
package com.melsatra.webrtc;

public class RTCCalleInfo {
}
