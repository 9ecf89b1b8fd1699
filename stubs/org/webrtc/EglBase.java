package org.webrtc;

/** Stand-in for WebRTC's EglBase (README "Stand-ins"): a shared render context; no EGL is made. */
public class EglBase {
    public interface Context {
    }

    /**
     * Empty here, whereas WebRTC's CONFIG_PLAIN lists EGL colour attributes.
     */
    public static final int[] CONFIG_PLAIN = {};

    private Context mContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return mContext;
    }

    public void release() {
        mContext = null;
    }
}
