/*
 * Builds a page of User objects from any of four follow-list API results: my followers, my
 * follows, another user's follows or another user's followers. Each constructor does the same
 * work, taking the account from every ApiFollow entry in order and copying the result's page
 * number; the four differ only in parameter type.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.model.api.airresult.GetMyFollowerResultData;
import com.melsatra.insta360.model.api.airresult.GetMyFollowsResultData;
import com.melsatra.insta360.model.api.airresult.GetUserFollowerResultData;
import com.melsatra.insta360.model.api.airresult.GetUserFollowsResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiFollow;

import java.util.ArrayList;
import java.util.List;

public class FollowBean {

    private List<User> mUsers = new ArrayList<>();
    /**
     * Page number as reported by whichever result built this bean.
     */
    private int mPage;

    /**
     * Only follow.account is kept; any other data on each ApiFollow entry is dropped.
     */
    public FollowBean(GetMyFollowerResultData data) {
        for (ApiFollow follow : data.list) {
            User user = new User(follow.account);
            mUsers.add(user);
        }
        mPage = data.page_number;
    }

    public FollowBean(GetMyFollowsResultData data) {
        for (ApiFollow follow : data.list) {
            User user = new User(follow.account);
            mUsers.add(user);
        }
        mPage = data.page_number;
    }

    public FollowBean(GetUserFollowsResultData data) {
        for (ApiFollow follow : data.list) {
            User user = new User(follow.account);
            mUsers.add(user);
        }
        mPage = data.page_number;
    }

    public FollowBean(GetUserFollowerResultData data) {
        for (ApiFollow follow : data.list) {
            User user = new User(follow.account);
            mUsers.add(user);
        }
        mPage = data.page_number;
    }

    public List<User> getUsers() {
        return mUsers;
    }

    public int getPage() {
        return mPage;
    }
}
