package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner carousel; no banners, no row.
 */
public class BannerData extends SingleData<BannerData.BannerInfo> {

    public static final int TYPE = 1;

    public BannerData(boolean isVisible) {
        super(TYPE, isVisible, new BannerInfo());
    }

    @Override
    public int size() {
        return get(0).mBanners.isEmpty() ? 0 : super.size();
    }

    public static class BannerInfo implements ICommunityDataInfo {
        private List<Banner> mBanners = new ArrayList<>();

        public List<Banner> getBanners() {
            return mBanners;
        }

        public void setBanners(List<Banner> banners) {
            mBanners = banners;
        }
    }
}
