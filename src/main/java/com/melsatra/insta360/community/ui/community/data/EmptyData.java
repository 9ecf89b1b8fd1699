package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.ui.community.view.EmptyView;

/**
 * The row shown in place of a list's content: loading, empty or error.
 */
public class EmptyData extends SingleData<EmptyData.EmptyInfo> {

    public static final int TYPE = 2;

    public EmptyData(boolean isVisible, int height) {
        super(TYPE, isVisible, new EmptyInfo(height));
    }

    public static class EmptyInfo implements ICommunityDataInfo {
        private final int mHeight;
        private EmptyView.Status mStatus = EmptyView.Status.LOADING;
        private String mExtraBtnText;

        EmptyInfo(int height) {
            mHeight = height;
        }

        public int getHeight() {
            return mHeight;
        }

        public EmptyView.Status getStatus() {
            return mStatus;
        }

        public void setStatus(EmptyView.Status status) {
            mStatus = status;
        }

        public String getExtraBtnText() {
            return mExtraBtnText;
        }

        public void setExtraBtnText(String extraBtnText) {
            mExtraBtnText = extraBtnText;
        }
    }
}
