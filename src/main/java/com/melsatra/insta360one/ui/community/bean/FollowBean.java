/*
 * Builds one page of User objects from any of four follow-list results, using only the account of
 * each ApiFollow entry and dropping its other fields. The four constructors have the same body and
 * differ only in the result type, so any change to how users or the page are taken must be made in
 * all four. The page number is copied straight from the result.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetMyFollowerResultData;
import com.melsatra.insta360one.model.api.airresult.GetMyFollowsResultData;
import com.melsatra.insta360one.model.api.airresult.GetUserFollowerResultData;
import com.melsatra.insta360one.model.api.airresult.GetUserFollowsResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiFollow;
import com.melsatra.insta360one.ui.community.bean.struct.User;

import java.util.ArrayList;
import java.util.List;

public class FollowBean {

    private List<User> mUsers = new ArrayList<>();
    private int mPage;

    public FollowBean(GetMyFollowerResultData resultData) {
        for (ApiFollow apiUser : resultData.list) {
            // Each entry becomes exactly one User from its nested account, so the list length
            // matches the result list and keeps its order.
            User user = new User(apiUser.account);
            mUsers.add(user);
        }
        mPage = resultData.page_number;
    }

    public FollowBean(GetMyFollowsResultData resultData) {
        for (ApiFollow apiUser : resultData.list) {
            User user = new User(apiUser.account);
            mUsers.add(user);
        }
        mPage = resultData.page_number;
    }

    public FollowBean(GetUserFollowsResultData resultData) {
        for (ApiFollow apiUser : resultData.list) {
            User user = new User(apiUser.account);
            mUsers.add(user);
        }
        mPage = resultData.page_number;
    }

    public FollowBean(GetUserFollowerResultData resultData) {
        for (ApiFollow apiUser : resultData.list) {
            User user = new User(apiUser.account);
            mUsers.add(user);
        }
        mPage = resultData.page_number;
    }

    public List<User> getUsers() {
        return mUsers;
    }

    public int getPage() {
        return mPage;
    }
}
