package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.community.view.EmptyView;
import com.melsatra.insta360.community.ui.community.view.FooterView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.Collections;
import java.util.List;

/**
 * Puts server results into the sections of a community list by key and redraws the list.
 */
public class AdapterUtils {

    /**
     * The screen height less the status bar and a header bar.
     */
    public static int getDefaultEmptyHeight() {
        return FrameworksSystemUtils.getScreenSize()[1] - FrameworksSystemUtils.getStatusBarHeight()
                - FrameworksSystemUtils.dp2px(48);
    }

    private static ICommunityData data(BaseCommunityAdapter adapter, String key) {
        return adapter.getData().get(key);
    }

    public static boolean isDataEmpty(BaseCommunityAdapter adapter, String... keys) {
        for (String key : keys) {
            ICommunityData data = data(adapter, key);
            if (data != null && data.size() > 0) {
                return false;
            }
        }
        return true;
    }

    public static void setVisible(BaseCommunityAdapter adapter, String key, boolean isVisible, String payload) {
        ICommunityData data = data(adapter, key);
        if (data != null && data.isVisible() != isVisible) {
            data.setVisible(isVisible);
            adapter.notifyDataChanged();
        }
    }

    /**
     * Shows the "empty" row when the list has nothing: as an error when the request failed.
     */
    public static void setEmptyData(boolean isEmpty, BaseCommunityAdapter adapter, int errorCode) {
        EmptyData data = (EmptyData) data(adapter, "empty");
        if (data != null) {
            data.setVisible(isEmpty);
            data.get(0).setStatus(errorCode == 0 ? EmptyView.Status.EMPTY : EmptyView.Status.ERROR);
            adapter.notifyDataChanged();
        }
    }

    public static void setEmptySyncData(boolean isEmpty, BaseCommunityAdapter adapter) {
        setVisible(adapter, "empty_sync", isEmpty, null);
    }

    public static void setFooterStatus(BaseCommunityAdapter adapter, FooterView.Status status) {
        FooterData data = (FooterData) data(adapter, "footer");
        if (data != null) {
            data.get(0).setStatus(status);
            adapter.notifyDataChanged();
        }
    }

    /**
     * After a page of size items: an error shows as such, an empty page means there is no more.
     */
    public static void setFooterStatus(BaseCommunityAdapter adapter, int size, AirCommunityEvent event, boolean isRefresh) {
        setFooterStatus(adapter, event.getErrorCode() != 0 ? FooterView.Status.ERROR
                : size == 0 ? FooterView.Status.NO_MORE : FooterView.Status.EMPTY);
    }

    public static void setPostData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ((PostData) data(adapter, key)).setPosts(posts);
        adapter.notifyDataChanged();
    }

    public static void addPostData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        PostData data = (PostData) data(adapter, key);
        data.addPosts(data.mItems.size(), posts);
        adapter.notifyDataChanged();
    }

    public static void setPostImageData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ((PostImageData) data(adapter, key)).setPosts(posts);
        adapter.notifyDataChanged();
    }

    public static void addPostImageData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        ((PostImageData) data(adapter, key)).addPosts(posts);
        adapter.notifyDataChanged();
    }

    @SuppressWarnings("unchecked")
    private static <T> void setValues(BaseCommunityAdapter adapter, String key, List<T> values, boolean add) {
        ValuesData<T> data = (ValuesData<T>) data(adapter, key);
        if (add) {
            data.addValues(values);
        } else {
            data.setValues(values);
        }
        adapter.notifyDataChanged();
    }

    public static void setFeedData(BaseCommunityAdapter adapter, String key, List<Feed> feeds) {
        setValues(adapter, key, feeds, false);
    }

    public static void addFeedData(BaseCommunityAdapter adapter, String key, List<Feed> feeds) {
        setValues(adapter, key, feeds, true);
    }

    public static void setCommentData(BaseCommunityAdapter adapter, String key, List<Comment> comments) {
        setValues(adapter, key, comments, false);
    }

    public static void addCommentData(BaseCommunityAdapter adapter, String key, List<Comment> comments) {
        setValues(adapter, key, comments, true);
    }

    public static void addCommentDataAtFirst(BaseCommunityAdapter adapter, String key, Comment comment) {
        ((CommentData) data(adapter, key)).addValue(0, comment);
        adapter.notifyDataChanged();
    }

    public static void removeCommentData(BaseCommunityAdapter adapter, String key, Comment comment) {
        CommentData data = (CommentData) data(adapter, key);
        int index = data.getValues().indexOf(comment);
        if (index >= 0) {
            data.remove(index);
            adapter.notifyDataChanged();
        }
    }

    public static void setFollowData(BaseCommunityAdapter adapter, String key, List<User> users) {
        setValues(adapter, key, users, false);
    }

    public static void addFollowData(BaseCommunityAdapter adapter, String key, List<User> users) {
        setValues(adapter, key, users, true);
    }

    public static void setNotificationData(BaseCommunityAdapter adapter, String key, List<Notification> notifications) {
        setValues(adapter, key, notifications, false);
    }

    public static void addNotificationData(BaseCommunityAdapter adapter, String key, List<Notification> notifications) {
        setValues(adapter, key, notifications, true);
    }

    public static void setContentPublishedData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        setValues(adapter, key, posts, false);
    }

    public static void addContentPublishedData(BaseCommunityAdapter adapter, String key, List<Post> posts) {
        setValues(adapter, key, posts, true);
    }

    public static void setBannerData(BaseCommunityAdapter adapter, String key, List<Banner> banners) {
        ((BannerData) data(adapter, key)).get(0).setBanners(banners == null ? Collections.<Banner>emptyList() : banners);
        adapter.notifyDataChanged();
    }

    public static void setRecommendUsers(BaseCommunityAdapter adapter, String key, List<User> users) {
        ((RecommendUserData) data(adapter, key)).setUsers(users);
        adapter.notifyDataChanged();
    }

    public static void setTagInfoData(BaseCommunityAdapter adapter, String key, TagInfoBean tagInfoBean) {
        ((TagData) data(adapter, key)).setTagDataInfo(new TagData.TagDataInfo(tagInfoBean));
        adapter.notifyDataChanged();
    }

    public static void setUserData(BaseCommunityAdapter adapter, String key, UserHomeInfoBean userHomeInfoBean) {
        ((UserData) data(adapter, key)).get(0).setUserHomeInfoBean(userHomeInfoBean);
        adapter.notifyDataChanged();
    }

    public static void setGroupHeaderTitle(BaseCommunityAdapter adapter, String key, String title) {
        ((GroupHeaderData) data(adapter, key)).get(0).setTitle(title);
        adapter.notifyDataChanged();
    }
}
