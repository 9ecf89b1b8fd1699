/*
 * Carries the array of updated category names; the setter keeps the caller's array reference as
 * is, and the getter returns that same array.
 */
package com.melsatra.insta360one.event;

public class AirCategoryUpdateEvent extends BaseEvent {

    private String[] mCategoriesUpdated;    // 已更新的分类

    public AirCategoryUpdateEvent(int msgId) {
        super(msgId);
    }

    public void setCategoriesUpdated(String[] categoriesUpdated) {
        mCategoriesUpdated = categoriesUpdated;
    }

    public String[] getCategoriesUpdated() {
        return mCategoriesUpdated;
    }
}
