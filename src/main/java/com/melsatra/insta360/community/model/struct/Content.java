/*
 * Lombok data holder copied from an ApiContent; @Data supplies its getters, setters, equals,
 * hashCode and toString.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.model.api.airresult.struct.ApiContent;

import lombok.Data;

/**
 * The content block of a campaign tag: where it links, which tag it opens and its text.
 */
@Data
public class Content {

    private String link;
    private String tag_value;
    private String text;

    public Content(ApiContent apiContent) {
        // A null source leaves all three fields null instead of throwing.
        if (apiContent != null) {
            link = apiContent.link;
            tag_value = apiContent.tag_value;
            text = apiContent.text;
        }
    }
}
