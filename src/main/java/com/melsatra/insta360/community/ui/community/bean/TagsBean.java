/*
 * Converts the tags in a tag-search API result into Tag objects, one per ApiTag in the same order,
 * exposed as the list itself through getTagList.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.model.api.airresult.GetSearchTagsResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiTag;

import java.util.ArrayList;
import java.util.List;

public class TagsBean {
    private List<Tag> tagList = new ArrayList<>();

    public TagsBean(GetSearchTagsResultData data) {
        for (ApiTag apiTag : data.tagList) {
            Tag tag = new Tag(apiTag);
            tagList.add(tag);
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }
}
