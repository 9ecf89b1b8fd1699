/*
 * Builds and caches the ordered lists of share destinations offered for each kind of content
 * (video, photo, album, recommended, link, and plain photo and video), drawing on one shared
 * instance per destination. prepareShareTargets rebuilds every per-content list on a background
 * AsyncTask and drops destinations whose isInstalled returns false. It then posts an
 * AirShareTargetsReadyEvent and sets the ready flag. The getters hand out the cached lists
 * themselves, so those lists read empty until that task has filled them. getTargetsForAll is built
 * lazily on its first call and, unlike the others, is never filtered.
 */
package com.melsatra.insta360.share.model.target;

import android.os.AsyncTask;

import com.melsatra.insta360.share.event.AirShareTargetsReadyEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShareTargetUtils {

    /**
     * Set to true only as the last step of the background task, after every list is filled and the
     * event is posted. Nothing here sets it back to false, so a second prepareShareTargets leaves
     * it true while the lists are being rebuilt.
     */
    private static boolean mIsShareTargetsReady = false;

    /**
     * The per-content lists are created once and then cleared and refilled in place by the prepare
     * methods. A reference already handed out by a getter therefore reflects each rebuild.
     */
    private static List<ShareTarget> mTargetsForVideo = new ArrayList<>();
    private static List<ShareTarget> mTargetsForPhoto = new ArrayList<>();
    private static List<ShareTarget> mTargetsForAlbum = new ArrayList<>();
    private static List<ShareTarget> mTargetsForRecommended = new ArrayList<>();
    private static List<ShareTarget> mTargetsForLink = new ArrayList<>();
    /**
     * Stays null until getTargetsForAll first runs.
     */
    private static List<ShareTarget> mTargetsForAll;
    private static List<ShareTarget> mTargetsForNormalVideo = new ArrayList<>();
    private static List<ShareTarget> mTargetsForNormalPhoto = new ArrayList<>();

    /**
     * Each destination has a single instance shared by every list below, so a destination that
     * appears in several lists is the same object in each.
     */
    private static ShareTarget mCopyLink = new ShareTarget_CopyLink();
    private static ShareTarget mFaceBook = new ShareTarget_Facebook();
    private static ShareTarget mInstagram = new ShareTarget_Instagram();
    private static ShareTarget mKakoStory = new ShareTarget_KakoStory();
    private static ShareTarget mKakoTalk = new ShareTarget_KakoTalk();
    private static ShareTarget mLine = new ShareTarget_Line();
    private static ShareTarget mLink = new ShareTarget_Link();
    private static ShareTarget mLocal = new ShareTarget_Local();
    private static ShareTarget mMessenger = new ShareTarget_Messenger();
    private static ShareTarget mMoments = new ShareTarget_Moments();
    private static ShareTarget mNeoShare = new ShareTarget_NeoShare();
    private static ShareTarget mOpenLink = new ShareTarget_OpenLink();
    private static ShareTarget mQQ = new ShareTarget_QQ();
    private static ShareTarget mQZone = new ShareTarget_QZone();
    private static ShareTarget mTwitter = new ShareTarget_Twitter();
    private static ShareTarget mWechat = new ShareTarget_Wechat();
    private static ShareTarget mWeibo = new ShareTarget_Weibo();
    private static ShareTarget mWhatsapp = new ShareTarget_Whatsapp();
    private static ShareTarget mYoutube = new ShareTarget_Youtube();
    private static ShareTarget mSnapchat = new ShareTarget_SnapChat();
    private static ShareTarget mInstaCommunity = new ShareTarget_Community();
    private static ShareTarget mVeeR = new ShareTarget_VeeR();
    private static ShareTarget mGoogleStreeView = new ShareTarget_GoogleStreetView();


    /**
     * Returns at once, because the lists are filled on a background thread. Callers wait for the
     * ready event or check isShareTargetsReady before reading them.
     */
    public static void prepareShareTargets() {
        new AsyncTask<Object, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... objects) {
                // Each prepare step clears and fills only its own list, so their relative order
                // does not change any result. All of them finish before the event below is posted.
                prepareTargetsForPhoto();
                prepareTargetsForVideo();
                prepareTargetsForAlbum();
                prepareTargetsForRecommended();
                prepareTargetsForLink();
                prepareTargetsForNormalPhoto();
                prepareTargetsForNormalVideo();
                // The event carries the fixed code -102 and is posted from the background thread,
                // before the flag on the next line is set.
                EventBus.getDefault().post(new AirShareTargetsReadyEvent(-102));
                mIsShareTargetsReady = true;
                return true;
            }
        }.execute();
    }

    public static boolean isShareTargetsReady() {
        return mIsShareTargetsReady;
    }

    /**
     * Returns all 23 destinations in a fixed order, with no install filtering. The list is built
     * on the caller's thread during the first call, and the same instance is returned afterwards.
     */
    public static List<ShareTarget> getTargetsForAll() {
        if (mTargetsForAll == null) {
            mTargetsForAll = new ArrayList<>();
            mTargetsForAll.add(mCopyLink);
            mTargetsForAll.add(mFaceBook);
            mTargetsForAll.add(mInstagram);
            mTargetsForAll.add(mKakoStory);
            mTargetsForAll.add(mKakoTalk);
            mTargetsForAll.add(mLine);
            mTargetsForAll.add(mLink);
            mTargetsForAll.add(mLocal);
            mTargetsForAll.add(mMessenger);
            mTargetsForAll.add(mMoments);
            mTargetsForAll.add(mNeoShare);
            mTargetsForAll.add(mOpenLink);
            mTargetsForAll.add(mQQ);
            mTargetsForAll.add(mQZone);
            mTargetsForAll.add(mTwitter);
            mTargetsForAll.add(mWechat);
            mTargetsForAll.add(mWeibo);
            mTargetsForAll.add(mWhatsapp);
            mTargetsForAll.add(mYoutube);
            mTargetsForAll.add(mSnapchat);
            mTargetsForAll.add(mInstaCommunity);
            mTargetsForAll.add(mVeeR);
            mTargetsForAll.add(mGoogleStreeView);
        }
        return mTargetsForAll;
    }

    /**
     * Builds the 20-entry video list, starting with the community target, then keeps only
     * installed destinations. Clearing first means a repeated prepareShareTargets does not
     * duplicate entries.
     */
    private static void prepareTargetsForVideo() {
        mTargetsForVideo.clear();
        mTargetsForVideo.add(mInstaCommunity);

        mTargetsForVideo.add(mFaceBook);
        mTargetsForVideo.add(mWhatsapp);
        mTargetsForVideo.add(mLine);
        mTargetsForVideo.add(mMessenger);
        mTargetsForVideo.add(mInstagram);
        mTargetsForVideo.add(mYoutube);
        mTargetsForVideo.add(mKakoTalk);
        mTargetsForVideo.add(mKakoStory);
        mTargetsForVideo.add(mTwitter);
        mTargetsForVideo.add(mSnapchat);
        mTargetsForVideo.add(mWechat);
        mTargetsForVideo.add(mMoments);
        mTargetsForVideo.add(mQQ);
        mTargetsForVideo.add(mQZone);
        mTargetsForVideo.add(mWeibo);
        mTargetsForVideo.add(mNeoShare);
        mTargetsForVideo.add(mVeeR);
        mTargetsForVideo.add(mLink);
        mTargetsForVideo.add(mLocal);
        // Passes false, so QZone is kept whenever it is installed, whether or not it supports
        // links. For example, if Line and Snapchat are not installed, the 20 entries shrink to 18
        // in the same relative order.
        filterUninstalledTargets(mTargetsForVideo, false);
    }

    /**
     * Returns the shared list itself, which is empty until the background task has filled it.
     */
    public static List<ShareTarget> getTargetsForVideo() {
        return mTargetsForVideo;
    }

    /**
     * Matches the video list except that mGoogleStreeView, placed after YouTube, takes the place
     * of mVeeR; there are 20 entries before filtering.
     */
    private static void prepareTargetsForPhoto() {
        mTargetsForPhoto.clear();
        mTargetsForPhoto.add(mInstaCommunity);

        mTargetsForPhoto.add(mFaceBook);
        mTargetsForPhoto.add(mWhatsapp);
        mTargetsForPhoto.add(mLine);
        mTargetsForPhoto.add(mMessenger);
        mTargetsForPhoto.add(mInstagram);
        mTargetsForPhoto.add(mYoutube);
        mTargetsForPhoto.add(mGoogleStreeView);
        mTargetsForPhoto.add(mKakoTalk);
        mTargetsForPhoto.add(mKakoStory);
        mTargetsForPhoto.add(mTwitter);
        mTargetsForPhoto.add(mSnapchat);
        mTargetsForPhoto.add(mWechat);
        mTargetsForPhoto.add(mMoments);
        mTargetsForPhoto.add(mQQ);
        mTargetsForPhoto.add(mQZone);
        mTargetsForPhoto.add(mWeibo);
        mTargetsForPhoto.add(mNeoShare);
        mTargetsForPhoto.add(mLink);
        mTargetsForPhoto.add(mLocal);
        filterUninstalledTargets(mTargetsForPhoto, false);
    }

    public static List<ShareTarget> getTargetsForPhoto() {
        return mTargetsForPhoto;
    }

    /**
     * The 13-entry album list leaves out Instagram, YouTube, Snapchat, NeoShare, link and local,
     * and is filtered with the QZone link rule.
     */
    private static void prepareTargetsForAlbum() {
        mTargetsForAlbum.clear();
        mTargetsForAlbum.add(mInstaCommunity);

        mTargetsForAlbum.add(mFaceBook);
        mTargetsForAlbum.add(mWhatsapp);
        mTargetsForAlbum.add(mLine);
        mTargetsForAlbum.add(mMessenger);
        mTargetsForAlbum.add(mKakoTalk);
        mTargetsForAlbum.add(mKakoStory);
        mTargetsForAlbum.add(mTwitter);
        mTargetsForAlbum.add(mWechat);
        mTargetsForAlbum.add(mMoments);
        mTargetsForAlbum.add(mQQ);
        mTargetsForAlbum.add(mQZone);
        mTargetsForAlbum.add(mWeibo);
        // Passing true also drops QZone here when its isSupportLink is false, even if it is
        // installed.
        filterUninstalledTargets(mTargetsForAlbum, true);
    }

    public static List<ShareTarget> getTargetsForAlbum() {
        return mTargetsForAlbum;
    }

    /**
     * The recommended list is the 12 destinations of the link list plus copy-link and open-link,
     * 14 in all before filtering. Copy-link's isInstalled always returns true, so it is never
     * dropped here.
     */
    private static void prepareTargetsForRecommended() {
        mTargetsForRecommended.clear();
        mTargetsForRecommended.add(mFaceBook);
        mTargetsForRecommended.add(mWhatsapp);
        mTargetsForRecommended.add(mLine);
        mTargetsForRecommended.add(mMessenger);
        mTargetsForRecommended.add(mKakoTalk);
        mTargetsForRecommended.add(mKakoStory);
        mTargetsForRecommended.add(mTwitter);
        mTargetsForRecommended.add(mWechat);
        mTargetsForRecommended.add(mMoments);
        mTargetsForRecommended.add(mQQ);
        mTargetsForRecommended.add(mQZone);
        mTargetsForRecommended.add(mWeibo);
        mTargetsForRecommended.add(mCopyLink);
        mTargetsForRecommended.add(mOpenLink);
        filterUninstalledTargets(mTargetsForRecommended, true);
    }

    public static List<ShareTarget> getTargetsForRecommended() {
        return mTargetsForRecommended;
    }

    /**
     * The 12-entry link list is the recommended list without copy-link and open-link, filtered
     * with the QZone link rule.
     */
    private static void prepareTargetsForLink() {
        mTargetsForLink.clear();
        mTargetsForLink.add(mFaceBook);
        mTargetsForLink.add(mWhatsapp);
        mTargetsForLink.add(mLine);
        mTargetsForLink.add(mMessenger);
        mTargetsForLink.add(mKakoTalk);
        mTargetsForLink.add(mKakoStory);
        mTargetsForLink.add(mTwitter);
        mTargetsForLink.add(mWechat);
        mTargetsForLink.add(mMoments);
        mTargetsForLink.add(mQQ);
        mTargetsForLink.add(mQZone);
        mTargetsForLink.add(mWeibo);
        filterUninstalledTargets(mTargetsForLink, true);
    }

    public static List<ShareTarget> getTargetsForLink() {
        return mTargetsForLink;
    }

    /**
     * Matches the photo list without YouTube and mGoogleStreeView, giving 18 entries before
     * filtering.
     */
    private static void prepareTargetsForNormalPhoto() {
        mTargetsForNormalPhoto.clear();
        mTargetsForNormalPhoto.add(mInstaCommunity);

        mTargetsForNormalPhoto.add(mFaceBook);
        mTargetsForNormalPhoto.add(mWhatsapp);
        mTargetsForNormalPhoto.add(mLine);
        mTargetsForNormalPhoto.add(mMessenger);
        mTargetsForNormalPhoto.add(mInstagram);
        mTargetsForNormalPhoto.add(mKakoTalk);
        mTargetsForNormalPhoto.add(mKakoStory);
        mTargetsForNormalPhoto.add(mTwitter);
        mTargetsForNormalPhoto.add(mSnapchat);
        mTargetsForNormalPhoto.add(mWechat);
        mTargetsForNormalPhoto.add(mMoments);
        mTargetsForNormalPhoto.add(mQQ);
        mTargetsForNormalPhoto.add(mQZone);
        mTargetsForNormalPhoto.add(mWeibo);
        mTargetsForNormalPhoto.add(mNeoShare);
        mTargetsForNormalPhoto.add(mLink);
        mTargetsForNormalPhoto.add(mLocal);
        filterUninstalledTargets(mTargetsForNormalPhoto, false);
    }

    public static List<ShareTarget> getTargetsForNormalPhoto() {
        return mTargetsForNormalPhoto;
    }

    /**
     * Matches the normal photo list plus YouTube after Instagram, giving 19 entries. Unlike the
     * video list, it has no mVeeR.
     */
    private static void prepareTargetsForNormalVideo() {
        mTargetsForNormalVideo.clear();
        mTargetsForNormalVideo.add(mInstaCommunity);

        mTargetsForNormalVideo.add(mFaceBook);
        mTargetsForNormalVideo.add(mWhatsapp);
        mTargetsForNormalVideo.add(mLine);
        mTargetsForNormalVideo.add(mMessenger);
        mTargetsForNormalVideo.add(mInstagram);
        mTargetsForNormalVideo.add(mYoutube);
        mTargetsForNormalVideo.add(mKakoTalk);
        mTargetsForNormalVideo.add(mKakoStory);
        mTargetsForNormalVideo.add(mTwitter);
        mTargetsForNormalVideo.add(mSnapchat);
        mTargetsForNormalVideo.add(mWechat);
        mTargetsForNormalVideo.add(mMoments);
        mTargetsForNormalVideo.add(mQQ);
        mTargetsForNormalVideo.add(mQZone);
        mTargetsForNormalVideo.add(mWeibo);
        mTargetsForNormalVideo.add(mNeoShare);
        mTargetsForNormalVideo.add(mLink);
        mTargetsForNormalVideo.add(mLocal);
        filterUninstalledTargets(mTargetsForNormalVideo, false);
    }

    public static List<ShareTarget> getTargetsForNormalVideo() {
        return mTargetsForNormalVideo;
    }

    /**
     * Removes entries in place through the iterator, since removing from the list inside a
     * for-each loop would throw ConcurrentModificationException. The isInstalled check comes
     * first, so an uninstalled QZone is dropped whatever isAlbum is. The list passed in is also
     * returned, but the prepare methods ignore the return value and rely on the in-place change.
     */
    private static List<ShareTarget> filterUninstalledTargets(List<ShareTarget> targets, boolean isAlbum) {
        Iterator<ShareTarget> it = targets.iterator();
        while (it.hasNext()) {
            ShareTarget target = it.next();
            if (!target.isInstalled()) {
                it.remove();
            } else if (isAlbum && target instanceof ShareTarget_QZone) {
                // QZone stays in link-based lists only when it supports links
                if (!target.isSupportLink()) {
                    it.remove();
                }
            }
        }
        return targets;
    }

}
