/*
 * Event reporting one phase of a category refresh, START or END, together with the names of the
 * refreshed categories.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirCategoryRefreshEvent extends BaseEvent {

    /**
     * The two phases a refresh event can report; the status field stays null until
     * setCategoryRefreshStatus runs.
     */
    public enum CategoryRefreshStatus {
        START,
        END
    }

    public AirCategoryRefreshEvent(int subId) {
        super(subId);
    }

    private CategoryRefreshStatus mCategoryRefreshStatus;

    public void setCategoryRefreshStatus(CategoryRefreshStatus categoryRefreshStatus) {
        mCategoryRefreshStatus = categoryRefreshStatus;
    }

    public CategoryRefreshStatus getCategoryRefreshStatus() {
        return mCategoryRefreshStatus;
    }

    /**
     * The array reference is stored as given, so later changes by the sender show through to
     * receivers.
     */
    private String[] mCategoriesRefreshed;

    public void setCategoriesRefreshed(String[] categories) {
        mCategoriesRefreshed = categories;
    }

    public String[] getCategoriesRefreshed() {
        return mCategoriesRefreshed;
    }
}
