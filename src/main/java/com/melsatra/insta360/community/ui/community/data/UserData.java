/*
 * Provides the user home header entry: one row while visible, none while hidden. get returns the
 * same UserInfo created in the constructor each time. That UserInfo starts with no
 * UserHomeInfoBean, which callers fill in through setUserHomeInfoBean, and with a fixed height.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.util.SystemUtils;

public class UserData implements ICommunityData {
    private UserInfo mData;
    private boolean mIsVisible;

    public UserData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new UserInfo();
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public int size() {
        return mIsVisible ? 1 : 0;
    }

    @Override
    public UserInfo get(int position) {
        return mData;
    }

    @Override
    public void remove(int position) {

    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public class UserInfo implements ICommunityDataInfo {

        private int mHeight;
        private UserHomeInfoBean mUserHomeInfoBean;

        UserInfo() {
            mUserHomeInfoBean = null;
            // The 176 dp height is converted to pixels once here through SystemUtils.dp2px, so
            // getHeight returns that value for the life of this object.
            mHeight = SystemUtils.dp2px(176f);
        }

        public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
            mUserHomeInfoBean = userHomeInfoBean;
        }

        public UserHomeInfoBean getUserHomeInfoBean() {
            return mUserHomeInfoBean;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
