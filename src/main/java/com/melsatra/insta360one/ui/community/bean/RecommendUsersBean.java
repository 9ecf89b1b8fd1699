/*
 * Converts the recommended accounts of a search result into User objects, one per ApiAccount in
 * source order; getUserList returns the list itself, not a copy.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetSearchRecommendUsersResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360one.ui.community.bean.struct.User;

import java.util.ArrayList;
import java.util.List;

public class RecommendUsersBean {

    /**
     * Stays empty if the result lists no accounts.
     */
    private List<User> userList = new ArrayList<>();

    public RecommendUsersBean(GetSearchRecommendUsersResultData resultData) {
        for (ApiAccount apiAccount : resultData.accountsList) {
            User user = new User(apiAccount);
            userList.add(user);
        }
    }

    public List<User> getUserList() {
        return userList;
    }
}
