/*
 * Converts the tag list of a tag search result into Tag objects in source order, returned as the
 * same list by getTagList.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetSearchTagsResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiTag;
import com.melsatra.insta360one.ui.community.bean.struct.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagsBean {

    /**
     * Empty when the result holds no tags.
     */
    private List<Tag> tagList = new ArrayList<>();

    public TagsBean(GetSearchTagsResultData resultData) {
        for (ApiTag apiTag : resultData.tagList) {
            Tag tag = new Tag(apiTag);
            tagList.add(tag);
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }
}
