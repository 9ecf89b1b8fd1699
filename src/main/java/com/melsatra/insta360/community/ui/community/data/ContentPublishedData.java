package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Post;

/**
 * The signed-in user's unlisted and published posts.
 */
public class ContentPublishedData extends ValuesData<Post> {

    public static final int TYPE = 16;

    public ContentPublishedData() {
        super(TYPE, true);
    }
}
