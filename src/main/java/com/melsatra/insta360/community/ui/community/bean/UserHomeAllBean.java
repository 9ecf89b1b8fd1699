/*
 * Combines a user's profile and posts for a user home page, built from one of three sources: the
 * caller's own profile and shares, another user's profile with their shares and popular shares, or
 * data stored in Realm. Each constructor first builds the UserHomeInfoBean, then the
 * UserHomePostsBean, and then passes the info bean to the posts bean through setUser, so the info
 * bean must exist before that call.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360.model.api.airresult.GetProfileResultData;
import com.melsatra.insta360.model.api.airresult.GetUserPopularShareResultData;
import com.melsatra.insta360.model.api.airresult.ListMyShareResultData;
import com.melsatra.insta360.model.api.airresult.ListUserShareResultData;

import io.realm.RealmList;

public class UserHomeAllBean {

    private UserHomeInfoBean mUserHomeInfoBean;
    private UserHomePostsBean mUserHomePostsBean;

    public UserHomeAllBean(GetProfileResultData getProfileResultData, ListMyShareResultData listMyShareResultData) {
        mUserHomeInfoBean = new UserHomeInfoBean(getProfileResultData);
        mUserHomePostsBean = new UserHomePostsBean(listMyShareResultData);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeAllBean(GetProfileResultData getProfileResultData, ListUserShareResultData listUserShareResultData,
                           GetUserPopularShareResultData popularShareResultData) {
        mUserHomeInfoBean = new UserHomeInfoBean(getProfileResultData);
        mUserHomePostsBean = new UserHomePostsBean(listUserShareResultData, popularShareResultData);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeAllBean(DBUserInfo dbUserInfo,
                           RealmList<DBPost> dbPostsList, long dbPostCount) {
        mUserHomeInfoBean = new UserHomeInfoBean(dbUserInfo);
        mUserHomePostsBean = new UserHomePostsBean(dbPostsList);
        // Only the Realm path sets a total count, taking it from the caller's dbPostCount rather
        // than from the list.
        mUserHomePostsBean.setTotalCount(dbPostCount);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }
}
