/*
 * Represents a campaign tag built either from a stored DBCampaignTag or from an ApiCampaignTag.
 * Only the API form can carry a nested Content. When Content is present, getLink, getTagValue and
 * getTitle read from it instead of the flat fields.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.model.api.airresult.struct.ApiCampaignTag;
import com.melsatra.insta360.community.model.dbstruct.DBCampaignTag;

import lombok.Data;

@Data
public class CampaignTag {

    private String handle_type;
    private String link;
    private int id;
    private String tag;
    private boolean enabled;
    private String text;
    private Content content;

    /**
     * Because this getter exists, Lombok generates none for link. When content is set, its link is
     * returned even if that link is null.
     */
    public String getLink() {
        return content != null ? content.getLink() : link;
    }

    public String getTagValue() {
        return content != null ? content.getTag_value() : tag;
    }

    public String getTitle() {
        return content != null ? content.getText() : text;
    }

    /**
     * Leaves content null, so a tag loaded from the database always answers the getters from its
     * flat fields.
     */
    public CampaignTag(DBCampaignTag dbCampaignTag) {
        link = dbCampaignTag.realmGet$link();
        id = dbCampaignTag.realmGet$id();
        tag = dbCampaignTag.realmGet$tag();
        enabled = dbCampaignTag.realmGet$enabled();
        text = dbCampaignTag.realmGet$text();
        handle_type = dbCampaignTag.realmGet$handle_type();
    }

    public CampaignTag(ApiCampaignTag apiCampaignTag) {
        link = apiCampaignTag.link;
        id = apiCampaignTag.id;
        tag = apiCampaignTag.tag;
        enabled = apiCampaignTag.enabled;
        text = apiCampaignTag.text;
        // Wraps the nested content only when present; a null here makes the getters fall back to
        // link, tag and text.
        content = apiCampaignTag.apiContent != null ? new Content(apiCampaignTag.apiContent) : null;
        handle_type = apiCampaignTag.handle_type;
    }
}
