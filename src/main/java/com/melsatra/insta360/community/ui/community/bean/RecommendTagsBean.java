/*
 * Converts the recommended tags in a search API result into Tag objects, one per ApiTag in the
 * same order, and hands back the list itself through getTagList.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.model.api.airresult.GetSearchRecommendTagsResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiTag;

import java.util.ArrayList;
import java.util.List;

public class RecommendTagsBean {
    private List<Tag> tagList = new ArrayList<>();

    public RecommendTagsBean(GetSearchRecommendTagsResultData data) {
        for (ApiTag apiTag : data.tagList) {
            Tag tag = new Tag(apiTag);
            tagList.add(tag);
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }
}
