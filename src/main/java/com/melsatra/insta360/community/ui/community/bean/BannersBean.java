/*
 * Turns banner records into a list of Banner objects, from either a banner API result or a Realm
 * list of stored banners. Both constructors append in source order, and getBanners returns the
 * list itself, not a copy.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBBanner;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.model.api.airresult.BannerResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiBanner;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class BannersBean {

    private List<Banner> mBanners = new ArrayList<>();

    public BannersBean(BannerResultData data) {
        for (ApiBanner banner : data.banners) {
            mBanners.add(new Banner(banner));
        }
    }

    public BannersBean(RealmList<DBBanner> banners) {
        for(DBBanner banner: banners) {
            mBanners.add(new Banner(banner));
        }
    }

    public List<Banner> getBanners() {
        return mBanners;
    }
}
