/*
 * Builds a list of Banner view objects from either a network banner result or a Realm-stored list
 * of DBBanner rows, keeping the source order; callers read it through getBanners.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.BannerResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiBanner;
import com.melsatra.insta360one.ui.community.bean.dbstruct.DBBanner;
import com.melsatra.insta360one.ui.community.bean.struct.Banner;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class BannersBean {

    /**
     * Returned by reference from getBanners, so any change a caller makes to the list shows up
     * here too.
     */
    private List<Banner> mBanners = new ArrayList<>();

    public BannersBean(BannerResultData resultData) {
        for (ApiBanner apiBanner : resultData.banners) {
            mBanners.add(new Banner(apiBanner));
        }
    }

    public BannersBean(RealmList<DBBanner> dbBanners) {
        for (DBBanner dbBanner : dbBanners) {
            mBanners.add(new Banner(dbBanner));
        }
    }

    public List<Banner> getBanners() {
        return mBanners;
    }
}
