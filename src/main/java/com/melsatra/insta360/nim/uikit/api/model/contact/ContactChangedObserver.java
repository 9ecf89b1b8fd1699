package com.melsatra.insta360.nim.uikit.api.model.contact;

import java.util.List;

/**
 * 联系人（好友）变更观察者
 */
public interface ContactChangedObserver {

    /**
     * 添加或更新好友后产生的回调
     */
    void onAddedOrUpdatedFriends(List<String> accounts);

    /**
     * 删除联系人后产生的回调
     */
    void onDeletedFriends(List<String> accounts);
    /**
     * 把用户加入黑名单后产生的回调
     */
    void onAddUserToBlackList(List<String> accounts);

    /**
     * 把用户移出黑名单后产生的回调
     */
    void onRemoveUserFromBlackList(List<String> accounts);

}
