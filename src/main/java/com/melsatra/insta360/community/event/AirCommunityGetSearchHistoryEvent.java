/*
 * Passes code to AirCommunityEvent and holds the tag list by reference: setTagList stores the list
 * it is given, without copying.
 */
package com.melsatra.insta360.community.event;

import java.util.List;

/**
 * Carries the stored tag search history; the list is null until set.
 */
public class AirCommunityGetSearchHistoryEvent extends AirCommunityEvent {

    private List<String> mTagList;

    public AirCommunityGetSearchHistoryEvent(int code) {
        super(code);
    }

    public List<String> getTagList() {
        return mTagList;
    }

    public void setTagList(List<String> tagList) {
        mTagList = tagList;
    }
}
