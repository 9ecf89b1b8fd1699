/*
 * Holds the empty-view and footer-view status for a community list container, which subclasses
 * such as paged post data inherit.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.ui.community.view.EmptyView;
import com.melsatra.insta360.community.ui.community.view.FooterView;

public class BaseCommunityData {

    /**
     * Defaults to EMPTY and LOADING so a fresh container shows the empty state with a loading
     * footer.
     */
    private EmptyView.Status mEmptyViewStatus = EmptyView.Status.EMPTY;

    private FooterView.Status mFooterViewStatus = FooterView.Status.LOADING;

    public BaseCommunityData() {
    }

    public EmptyView.Status getEmptyViewStatus() {
        return mEmptyViewStatus;
    }

    /**
     * No check is made, so null is stored as given.
     */
    public void setEmptyViewStatus(EmptyView.Status emptyViewStatus) {
        mEmptyViewStatus = emptyViewStatus;
    }

    public FooterView.Status getFooterViewStatus() {
        return mFooterViewStatus;
    }

    /**
     * Callers update the footer here to reflect the current loading state.
     */
    public void setFooterViewStatus(FooterView.Status footerViewStatus) {
        mFooterViewStatus = footerViewStatus;
    }
}
