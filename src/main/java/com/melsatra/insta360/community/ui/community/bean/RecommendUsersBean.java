/*
 * Converts the recommended accounts in a search API result into User objects, one per ApiAccount
 * in the same order; getUserList returns the list itself, so changes made by callers show here.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.model.api.airresult.GetSearchRecommendUsersResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;

import java.util.ArrayList;
import java.util.List;

public class RecommendUsersBean {
    private List<User> userList = new ArrayList<>();

    public RecommendUsersBean(GetSearchRecommendUsersResultData data) {
        for (ApiAccount apiAccount : data.accountsList) {
            User user = new User(apiAccount);
            userList.add(user);
        }
    }


    public List<User> getUserList() {
        return userList;
    }
}
