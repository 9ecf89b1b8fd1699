/*
 * Converts each account from a user-search result into a User and keeps them in server order.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.model.api.airresult.GetSearchUsersResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.community.model.struct.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the accounts from a user search as User objects, in server order.
 */
public class UsersBean {

    private List<User> userList = new ArrayList<>();

    public UsersBean(GetSearchUsersResultData data) {
        // A null accountsList throws NullPointerException, and an empty one leaves userList empty.
        for (ApiAccount account: data.accountsList) {
            User user = new User(account);
            userList.add(user);
        }
    }

    /**
     * Returns the bean's own list, so changes a caller makes also change the bean.
     */
    public List<User> getUserList() {
        return userList;
    }
}
