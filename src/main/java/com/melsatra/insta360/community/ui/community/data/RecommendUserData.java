/*
 * Holds one optional recommended-user block for the community list. setUsers wraps the given list
 * in a RecommendUser. Once that list has users, size reports a single row, and get returns it for
 * any position.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.User;

import java.util.List;

public class RecommendUserData implements ICommunityData {
    private RecommendUser mRecommendUser;

    @Override
    public int getType() {
        return 18;
    }

    @Override
    public int size() {
        // Yields 0 before setUsers is called, for a null list, or for an empty one; any number of
        // users, for example 12, still counts as one row.
        if (mRecommendUser == null || mRecommendUser.getUsers() == null || mRecommendUser.getUsers().size() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public ICommunityDataInfo get(int position) {
        return mRecommendUser;
    }

    @Override
    public void remove(int position) {
    }

    @Override
    public void setVisible(boolean isVisible) {

    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public class RecommendUser implements ICommunityDataInfo {

        public RecommendUser(List<User> users) {
            mUsers = users;
        }

        private List<User> mUsers;

        public List<User> getUsers() {
            return mUsers;
        }
    }

    public void setUsers(List<User> list) {
        mRecommendUser = new RecommendUser(list);
    }
}
