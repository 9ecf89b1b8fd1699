/*
 * Event carrying the names of updated categories; the array reference is kept as passed and is
 * null until set.
 */
package com.melsatra.insta360.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class AirCategoryUpdateEvent extends BaseEvent {

    public AirCategoryUpdateEvent(int subId) {
        super(subId);
    }

    private String[] mCategoriesUpdated;

    public void setCategoriesUpdated(String[] categoriesUpdated) {
        mCategoriesUpdated = categoriesUpdated;
    }

    public String[] getCategoriesUpdated() {
        return mCategoriesUpdated;
    }
}
