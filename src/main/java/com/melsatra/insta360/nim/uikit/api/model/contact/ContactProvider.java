package com.melsatra.insta360.nim.uikit.api.model.contact;

import java.util.List;

/**
 * 联系人(好友)信息提供者
 */
public interface ContactProvider {

    /**
     * 联系人(好友)数量
     */
    int getMyFriendsCount();

    /**
     * 所有的联系人(好友)的信息（account）
     */
    List<String> getUserInfoOfMyFriends();

    /**
     * 判断用户是否在我的联系人列表中
     */
    boolean isMyFriend(String account);

    /**
     * 获取联系人(好友)备注
     */
    String getAlias(String account);

}
