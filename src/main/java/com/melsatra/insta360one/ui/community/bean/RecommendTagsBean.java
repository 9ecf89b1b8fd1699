/*
 * Converts the recommended-tag list of a search result into Tag objects, one per ApiTag and in the
 * same order, and exposes that list as built.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.GetSearchRecommendTagsResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiTag;
import com.melsatra.insta360one.ui.community.bean.struct.Tag;

import java.util.ArrayList;
import java.util.List;

public class RecommendTagsBean {

    /**
     * Filled only by the constructor.
     */
    private List<Tag> tagList = new ArrayList<>();

    public RecommendTagsBean(GetSearchRecommendTagsResultData resultData) {
        for (ApiTag apiTag : resultData.tagList) {
            Tag tag = new Tag(apiTag);
            tagList.add(tag);
        }
    }

    public List<Tag> getTagList() {
        return tagList;
    }
}
