package com.melsatra.insta360.community.ui.community.data;

/**
 * One section of a community list: the adapter shows size() rows of getType(), each row bound to
 * get(position).
 */
public interface ICommunityData {

    int getType();

    int size();

    ICommunityDataInfo get(int position);

    void remove(int position);

    void setVisible(boolean isVisible);

    boolean isVisible();

    /**
     * The sticky header the section's rows sit under, -1 for none.
     */
    int getHeaderId();
}
