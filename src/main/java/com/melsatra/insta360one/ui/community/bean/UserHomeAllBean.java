/*
 * Pairs a user's profile info with their posts for a user home view, built either from cached
 * Realm data or from network results. Each constructor builds the info bean first and then hands
 * it to the posts bean through setUser, so the posts side is linked to the same profile object
 * this bean returns.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetProfileResultData;
import com.melsatra.insta360one.model.api.airresult.GetUserPopularShareResultData;
import com.melsatra.insta360one.model.api.airresult.ListMyShareResultData;
import com.melsatra.insta360one.model.api.airresult.ListUserShareResultData;
import com.melsatra.insta360one.ui.community.bean.dbstruct.DBPost;
import com.melsatra.insta360one.ui.community.bean.dbstruct.DBUserInfo;

import io.realm.RealmList;

public class UserHomeAllBean {

    private UserHomeInfoBean mUserHomeInfoBean;
    private UserHomePostsBean mUserHomePostsBean;

    public UserHomeAllBean(DBUserInfo dbUserInfo, RealmList<DBPost> dbPostsList, long total) {
        mUserHomeInfoBean = new UserHomeInfoBean(dbUserInfo);
        mUserHomePostsBean = new UserHomePostsBean(dbPostsList);
        // Only the cached path passes a total in here; the other constructors do not call
        // setTotalCount.
        mUserHomePostsBean.setTotalCount(total);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeAllBean(GetProfileResultData resultData1, ListMyShareResultData resultData2) {
        mUserHomeInfoBean = new UserHomeInfoBean(resultData1);
        mUserHomePostsBean = new UserHomePostsBean(resultData2);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeAllBean(GetProfileResultData resultData1, ListUserShareResultData resultData2, GetUserPopularShareResultData resultData3) {
        mUserHomeInfoBean = new UserHomeInfoBean(resultData1);
        // This path combines a user share list with that user's popular shares, while the
        // two-argument constructor uses a single own-share list.
        mUserHomePostsBean = new UserHomePostsBean(resultData2, resultData3);
        mUserHomePostsBean.setUser(mUserHomeInfoBean);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }
}
