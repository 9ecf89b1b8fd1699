package com.melsatra.insta360.community.ui.community.data;

/**
 * The empty row of the signed-in user's home that offers to recover posts.
 */
public class EmptySyncData extends SingleData<EmptySyncData.EmptySyncInfo> {

    public static final int TYPE = 9;

    public EmptySyncData(boolean isVisible, int height) {
        super(TYPE, isVisible, new EmptySyncInfo(height));
    }

    public static class EmptySyncInfo implements ICommunityDataInfo {
        private final int mHeight;

        EmptySyncInfo(int height) {
            mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
