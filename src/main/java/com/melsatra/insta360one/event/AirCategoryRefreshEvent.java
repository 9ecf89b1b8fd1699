/*
 * Category refresh event holding a START or END status and the names of refreshed categories; both
 * fields stay null until their setters run.
 */
package com.melsatra.insta360one.event;

public class AirCategoryRefreshEvent extends BaseEvent {

    private CategoryRefreshStatus mCategoryRefreshStatus;    // 分类刷新状态
    private String[] mCategoriesRefreshed;                   // 已刷新的分类

    public AirCategoryRefreshEvent(int msgId) {
        super(msgId);
    }

    public void setCategoryRefreshStatus(CategoryRefreshStatus categoryRefreshStatus) {
        mCategoryRefreshStatus = categoryRefreshStatus;
    }

    public CategoryRefreshStatus getCategoryRefreshStatus() {
        return mCategoryRefreshStatus;
    }

    /**
     * Stores the caller's array reference without copying, so later changes to that array show
     * through the getter.
     */
    public void setCategoriesRefreshed(String[] categoriesRefreshed) {
        mCategoriesRefreshed = categoriesRefreshed;
    }

    public String[] getCategoriesRefreshed() {
        return mCategoriesRefreshed;
    }

    public enum CategoryRefreshStatus {
        START, END
    }
}
