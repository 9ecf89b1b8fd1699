package org.webrtc;

/** Stand-in for WebRTC's GlRectDrawer (README "Stand-ins"): the drawer a renderer is given; it draws nothing. */
public class GlRectDrawer {
}
