package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.ui.community.view.FooterView;

/**
 * The row under a list: loading, no more, error or blank.
 */
public class FooterData extends SingleData<FooterData.FooterInfo> {

    public static final int TYPE = 4;

    public FooterData(boolean isVisible) {
        super(TYPE, isVisible, new FooterInfo(null));
    }

    public FooterData(boolean isVisible, int backgroundColor) {
        super(TYPE, isVisible, new FooterInfo(backgroundColor));
    }

    public static class FooterInfo implements ICommunityDataInfo {
        private final Integer mBackgroundColor;
        private FooterView.Status mStatus = FooterView.Status.EMPTY;

        FooterInfo(Integer backgroundColor) {
            mBackgroundColor = backgroundColor;
        }

        public Integer getBackgroundColor() {
            return mBackgroundColor;
        }

        public FooterView.Status getStatus() {
            return mStatus;
        }

        public void setStatus(FooterView.Status status) {
            mStatus = status;
        }
    }
}
