/*
 * Builds per-context lists of share targets (video, photo, album, recommended, link, normal photo
 * and normal video) from one shared set of target objects, and sends the create-post request for a
 * share. prepareShareTargets fills every list on a background AsyncTask, drops targets whose
 * isInstalled reports false, posts AirShareTargetsReadyEvent on EventBus and then sets a ready
 * flag. Most getters return the cached list itself and first add or remove the community target at
 * index 0, according to ShareUtils.isShowShareTargetCommunity. createPost turns a ShareParams into
 * an ApiShareWork inside an ApiSharePost, sends it through AirApi, and reports the outcome as an
 * AirShareCreatePostEvent tagged with the caller's eventId.
 */
package com.melsatra.insta360one.model.manager;

import android.os.AsyncTask;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360one.event.AirShareCreatePostEvent;
import com.melsatra.insta360one.event.AirShareTargetsReadyEvent;
import com.melsatra.insta360one.model.api.AirApi;
import com.melsatra.insta360one.model.api.AirRxNetworkHelper;
import com.melsatra.insta360one.model.api.airresult.CreatePostResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiCoverData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360one.model.api.airresult.struct.ApiShareWork;
import com.melsatra.insta360one.model.api.support.InstaApiError;
import com.melsatra.insta360one.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360one.model.manager.model.GpsInfo;
import com.melsatra.insta360one.model.share.ShareItem;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleCover;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.model.share.target.ShareTarget_CopyLink;
import com.melsatra.insta360one.model.share.target.ShareTarget_Facebook;
import com.melsatra.insta360one.model.share.target.ShareTarget_InstaCommunity;
import com.melsatra.insta360one.model.share.target.ShareTarget_Instagram;
import com.melsatra.insta360one.model.share.target.ShareTarget_KakoStory;
import com.melsatra.insta360one.model.share.target.ShareTarget_KakoTalk;
import com.melsatra.insta360one.model.share.target.ShareTarget_Line;
import com.melsatra.insta360one.model.share.target.ShareTarget_Link;
import com.melsatra.insta360one.model.share.target.ShareTarget_Local;
import com.melsatra.insta360one.model.share.target.ShareTarget_Messenger;
import com.melsatra.insta360one.model.share.target.ShareTarget_Moments;
import com.melsatra.insta360one.model.share.target.ShareTarget_NeoShare;
import com.melsatra.insta360one.model.share.target.ShareTarget_OpenLink;
import com.melsatra.insta360one.model.share.target.ShareTarget_QQ;
import com.melsatra.insta360one.model.share.target.ShareTarget_QZone;
import com.melsatra.insta360one.model.share.target.ShareTarget_SnapChat;
import com.melsatra.insta360one.model.share.target.ShareTarget_Twitter;
import com.melsatra.insta360one.model.share.target.ShareTarget_VeeR;
import com.melsatra.insta360one.model.share.target.ShareTarget_Wechat;
import com.melsatra.insta360one.model.share.target.ShareTarget_Weibo;
import com.melsatra.insta360one.model.share.target.ShareTarget_Whatsapp;
import com.melsatra.insta360one.model.share.target.ShareTarget_Youtube;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AirShareManager {

    private static final Logger sLogger = Logger.getLogger(AirShareManager.class);
    /**
     * Created lazily by getInstance; every caller then shares this one manager and its cached
     * lists.
     */
    private static AirShareManager instance;
    /**
     * Becomes true only at the end of the background task in prepareShareTargets, after all seven
     * lists are built; nothing in this class sets it back to false.
     */
    private boolean mIsShareTargetsReady = false;
    /**
     * These three fields hold whatever callers last set through the setters below; createPost
     * takes its own arguments and does not read them.
     */
    private ShareType mShareType;
    private ShareParams mShareParams;
    private ShareTarget mShareTarget;

    // 分享平台列表, 视频
    private List<ShareTarget> mTargetsForVideo = new ArrayList<>();
    // 分享平台列表, 图片
    private List<ShareTarget> mTargetsForPhoto = new ArrayList<>();
    // 分享平台列表, 相册
    private List<ShareTarget> mTargetsForAlbum = new ArrayList<>();
    // 分享平台列表, 推荐
    private List<ShareTarget> mTargetsForRecommended = new ArrayList<>();
    // 分享平台列表, 链接
    private List<ShareTarget> mTargetsForLink = new ArrayList<>();

    // 分享平台列表, 普通视频
    private List<ShareTarget> mTargetsForNormalVideo = new ArrayList<>();
    // 分享平台列表, 普通照片
    private List<ShareTarget> mTargetsForNormalPhoto = new ArrayList<>();

    /**
     * 分享平台对象
     */
    private ShareTarget mCopyLink = new ShareTarget_CopyLink();
    /**
     * Each target is created once per manager and the same object is placed into several lists, so
     * a target appears by identity in every list that includes it; the getters' contains and
     * remove calls look for the single mInstaCommunity object.
     */
    private ShareTarget mFaceBook = new ShareTarget_Facebook();
    private ShareTarget mInstagram = new ShareTarget_Instagram();
    private ShareTarget mKakoStory = new ShareTarget_KakoStory();
    private ShareTarget mKakoTalk = new ShareTarget_KakoTalk();
    private ShareTarget mLine = new ShareTarget_Line();
    private ShareTarget mLink = new ShareTarget_Link();
    private ShareTarget mLocal = new ShareTarget_Local();
    private ShareTarget mMessenger = new ShareTarget_Messenger();
    private ShareTarget mMoments = new ShareTarget_Moments();
    private ShareTarget mNeoShare = new ShareTarget_NeoShare();
    private ShareTarget mOpenLink = new ShareTarget_OpenLink();
    private ShareTarget mQQ = new ShareTarget_QQ();
    private ShareTarget mQZone = new ShareTarget_QZone();
    private ShareTarget mTwitter = new ShareTarget_Twitter();
    private ShareTarget mWechat = new ShareTarget_Wechat();
    private ShareTarget mWeibo = new ShareTarget_Weibo();
    private ShareTarget mWhatsapp = new ShareTarget_Whatsapp();
    private ShareTarget mYoutube = new ShareTarget_Youtube();
    private ShareTarget mSnapchat = new ShareTarget_SnapChat();
    private ShareTarget mInstaCommunity = new ShareTarget_InstaCommunity();
    private ShareTarget mVeeR = new ShareTarget_VeeR();

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private AirShareManager() {
    }

    /**
     * Creates the manager on the first call and returns that same object afterwards; there is no
     * locking around the null check.
     */
    public static AirShareManager getInstance() {
        if (null == instance) {
            instance = new AirShareManager();
        }
        return instance;
    }

    /**
     * Each call starts a new AsyncTask, so all lists are cleared and rebuilt in doInBackground,
     * off the calling thread, before the ready event is posted.
     */
    public void prepareShareTargets() {
        new AsyncTask<Object, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                prepareTargetsForPhoto();
                prepareTargetsForVideo();
                prepareTargetsForAlbum();
                prepareTargetsForRecommended();
                prepareTargetsForLink();

                prepareTargetsForNormalPhoto();
                prepareTargetsForNormalVideo();

                // 分享平台数据准备完毕
                EventBus.getDefault().post(new AirShareTargetsReadyEvent(-102));
                mIsShareTargetsReady = true;
                return true;
            }

        }.execute();
    }

    /**
     * Reports false until the first run of prepareShareTargets has finished building the lists.
     */
    public boolean isShareTargetsReady() {
        return mIsShareTargetsReady;
    }

    /**
     * Fixes the video list's display order; it is the only list that includes mVeeR, and it holds
     * neither mCopyLink, mOpenLink nor the community target, which the getter adds.
     */
    private void prepareTargetsForVideo() {
        mTargetsForVideo.clear();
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

        // With isForAlbum false, only uninstalled targets are removed; QZone stays whenever it is
        // installed, whatever its link support.
        filterUninstalledTargets(mTargetsForVideo, false);
    }

    /**
     * Changes the cached list before returning it: with the community flag on, mInstaCommunity is
     * put at index 0 unless already present; with it off, it is removed. Example: [mFaceBook,
     * mLocal] with the flag on becomes [mInstaCommunity, mFaceBook, mLocal], and a second call
     * leaves it unchanged because of the contains check. Callers get the live list, not a copy.
     */
    public List<ShareTarget> getTargetsForVideo() {
        if (ShareUtils.isShowShareTargetCommunity()) {
            if (!mTargetsForVideo.contains(mInstaCommunity)) {
                mTargetsForVideo.add(0, mInstaCommunity);
            }
        } else {
            mTargetsForVideo.remove(mInstaCommunity);
        }
        return mTargetsForVideo;
    }

    /**
     * Same entries and order as the video list except that mVeeR is left out.
     */
    private void prepareTargetsForPhoto() {
        mTargetsForPhoto.clear();
        mTargetsForPhoto.add(mFaceBook);
        mTargetsForPhoto.add(mWhatsapp);
        mTargetsForPhoto.add(mLine);
        mTargetsForPhoto.add(mMessenger);
        mTargetsForPhoto.add(mInstagram);
        mTargetsForPhoto.add(mYoutube);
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

    /**
     * Same community handling as getTargetsForVideo, applied to the photo list.
     */
    public List<ShareTarget> getTargetsForPhoto() {
        if (ShareUtils.isShowShareTargetCommunity()) {
            if (!mTargetsForPhoto.contains(mInstaCommunity)) {
                mTargetsForPhoto.add(0, mInstaCommunity);
            }
        } else {
            mTargetsForPhoto.remove(mInstaCommunity);
        }
        return mTargetsForPhoto;
    }

    /**
     * A shorter list without mInstagram, mYoutube, mSnapchat, mNeoShare, mLink or mLocal; the
     * isForAlbum filter also drops QZone when it does not support links.
     */
    private void prepareTargetsForAlbum() {
        mTargetsForAlbum.clear();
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
        filterUninstalledTargets(mTargetsForAlbum, true);
    }

    /**
     * Same community handling as the other getters, applied to the album list.
     */
    public List<ShareTarget> getTargetsForAlbum() {
        if (ShareUtils.isShowShareTargetCommunity()) {
            if (!mTargetsForAlbum.contains(mInstaCommunity)) {
                mTargetsForAlbum.add(0, mInstaCommunity);
            }
        } else {
            mTargetsForAlbum.remove(mInstaCommunity);
        }
        return mTargetsForAlbum;
    }


    /**
     * The album entries in the same order, followed by mCopyLink and mOpenLink at the end,
     * filtered with the album rule for QZone.
     */
    private void prepareTargetsForRecommended() {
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

    /**
     * Returns the list as built; unlike most getters, it never adds or removes the community
     * target.
     */
    public List<ShareTarget> getTargetsForRecommended() {
        return mTargetsForRecommended;
    }


    /**
     * LINK 分享平台列表
     */
    private void prepareTargetsForLink() {
        // Same twelve entries and order as the album list, and filtered with the same album rule,
        // so QZone without link support is dropped.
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

    /**
     * Like getTargetsForRecommended, it leaves the community target out entirely.
     */
    public List<ShareTarget> getTargetsForLINK() {
        return mTargetsForLink;
    }


    /**
     * The photo list without mYoutube; everything else keeps the same order.
     */
    private void prepareTargetsForNormalPhoto() {
        mTargetsForNormalPhoto.clear();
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

    /**
     * Same community handling as the other getters, applied to the normal photo list.
     */
    public List<ShareTarget> getTargetsForNormalPhoto() {
        if (ShareUtils.isShowShareTargetCommunity()) {
            if (!mTargetsForNormalPhoto.contains(mInstaCommunity)) {
                mTargetsForNormalPhoto.add(0, mInstaCommunity);
            }
        } else {
            mTargetsForNormalPhoto.remove(mInstaCommunity);
        }
        return mTargetsForNormalPhoto;
    }

    /**
     * Same entries and order as the photo list: mYoutube is included and mVeeR is not.
     */
    private void prepareTargetsForNormalVideo() {
        mTargetsForNormalVideo.clear();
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

    /**
     * Same community handling as the other getters, applied to the normal video list.
     */
    public List<ShareTarget> getTargetsForNormalVideo() {
        if (ShareUtils.isShowShareTargetCommunity()) {
            if (!mTargetsForNormalVideo.contains(mInstaCommunity)) {
                mTargetsForNormalVideo.add(0, mInstaCommunity);
            }
        } else {
            mTargetsForNormalVideo.remove(mInstaCommunity);
        }
        return mTargetsForNormalVideo;
    }

    /**
     * Removes entries in place through the iterator, because calling targets.remove inside a
     * for-each loop would throw ConcurrentModificationException. The else-if means the QZone link
     * check runs only for targets that are installed. Example: an installed QZone whose
     * isSupportLink is false is removed from an album-style list but kept in the photo list. The
     * returned list is the same object that was passed in.
     */
    private List<ShareTarget> filterUninstalledTargets(List<ShareTarget> targets, boolean isForAlbum) {
        for (Iterator<ShareTarget> itr = targets.iterator(); itr.hasNext(); ) {
            ShareTarget shareTarget = itr.next();

            // 去掉未安装 App 的分享目标
            if (!shareTarget.isInstalled()) {
                itr.remove();
            }

            // 相册列表中去掉不支持链接的 QZone
            else if (isForAlbum && shareTarget instanceof ShareTarget_QZone) {
                if (!shareTarget.isSupportLink()) {
                    itr.remove();
                }
            }
        }
        return targets;
    }

    /**
     * Returns the same shared instance that the getters insert at index 0.
     */
    public ShareTarget getCommunityShareTarget() {
        return mInstaCommunity;
    }

    public void setShareTarget(ShareTarget shareTarget) {
        mShareTarget = shareTarget;
    }

    public ShareTarget getShareTarget() {
        return mShareTarget;
    }

    public void setShareType(ShareType shareType) {
        mShareType = shareType;
    }

    public ShareType getShareType() {
        return mShareType;
    }

    public ShareParams getShareParams() {
        return mShareParams;
    }

    public void setShareParams(ShareParams shareParams) {
        mShareParams = shareParams;
    }

    /**
     * Reads the original item and the cover item from shareParams.mShareItems and dereferences
     * mAirWork, mUploadItem, mUploadStorage, mCover and both items without null checks, so all of
     * them must be present. The method returns as soon as the request is subscribed; the result
     * arrives later as an event carrying eventId, which lets the caller match it to its request.
     */
    public void createPost(final int eventId, final ShareTarget shareTarget, ShareType shareType, final ShareParams shareParams) {
        // 获取原始分享文件
        ShareItem shareFile = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);

        // 参数组装
        GpsInfo gpsInfo = null;
        // The GPS is optional: gpsInfo stays null when the work has none, and the same object is
        // used for both apiShareWork.gps and apiSharePost.share_gps. GpsInfo takes altitude,
        // longitude and latitude in that order.
        Gps gps = shareParams.mAirWork.getGps();
        if (null != gps) {
            gpsInfo = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
        }

        // ShareAirWork
        ApiShareWork apiShareWork = new ApiShareWork();
        // Two flags choose the type: panoramic photo gives "photo", panoramic video gives "video",
        // and non-panoramic output gives "photo2d" or "video2d".
        if (ShareUtils.isOutputAsPano(shareType)) {
            apiShareWork.type = ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) ? "photo" : "video";
        } else {
            apiShareWork.type = ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) ? "photo2d" : "video2d";
        }
        apiShareWork.identifier = shareParams.mUploadItem.identifier;
        apiShareWork.md5 = shareParams.mUploadItem.md5;
        apiShareWork.device_type = "one";
        apiShareWork.device_serial = shareParams.mAirWork.getSerial();
        apiShareWork.gps = gpsInfo;
        apiShareWork.storage = shareParams.mUploadStorage.storageName;
        apiShareWork.capture_time = shareParams.mAirWork.getCreationTime();
        // A missing file gives 0, since File.length returns 0 in that case.
        apiShareWork.size = new File(shareFile.mTargetPath).length();
        // Duration comes from the original item, the same item whose file length gives the size.
        apiShareWork.duration = shareFile.mDuration;
        // Index 0 of the angles goes to rotate_y and index 1 to rotate_x; index 2 is not used. The
        // int cast truncates toward zero, so 45.9 gives 45 and -45.9 gives -45.
        double[] eulers = SystemUtils.getEulersFromQuaternion(shareParams.mQuaternion);
        apiShareWork.rotate_y = (int) eulers[0];
        apiShareWork.rotate_x = (int) eulers[1];

        // 拿到缩略图参数
        ShareItem itemCover = ShareUtils.getShareItem(ShareItemSingleCover.class, shareParams.mShareItems);
        // Local cover parameters are filled from the cover item's distance, fov and extra matrix;
        // they are converted only in the panoramic branch below.
        CoverParametersConverter.LocalParameters local = new CoverParametersConverter.LocalParameters();
        local.distance = itemCover.mDistance;
        local.fov = itemCover.mFov;
        ApiSharePost apiSharePost = new ApiSharePost();
        local.matrix = itemCover.mExtraMatrix; // 存储缩略图的矩阵

        // cover_data is filled only for panoramic input; for other input this code leaves it
        // unassigned.
        if (ShareUtils.isInputAsPano(shareParams.mAirWork)) {
            // 本地参数转为线上参数
            CoverParametersConverter.OnlineParameters online = new CoverParametersConverter.OnlineParameters();
            // convertTo fills online from local; the three euler components are then copied to
            // eulerx, eulery and eulerz in index order.
            CoverParametersConverter.convertTo(local, online);

            // 组装请求服务器的 CoverData
            ApiCoverData coverData = new ApiCoverData();
            coverData.distance = online.distance;
            coverData.yfov = online.fov;
            coverData.eulerx = online.euler[0];
            coverData.eulery = online.euler[1];
            coverData.eulerz = online.euler[2];
            apiSharePost.cover_data = coverData;
        }

        apiSharePost.share_source = "one_android";
        apiSharePost.isPublic = shareParams.mIsPublic;
        apiSharePost.title = shareParams.mTitle;
        apiSharePost.cover = shareParams.mCover.url;

        // The shape ratio comes from the resource itself for non-panoramic works, otherwise from
        // shareParams when no cover params were given, otherwise from the cover params. Example:
        // cover params of 16 by 9 give "SHAPE_16_9".
        if (shareParams.mAirWork.isUnPanorama()) {
            int[] ratios = ShareUtils.getUnpanoResourceRatio(shareParams.mAirWork);
            apiSharePost.cover_shape = getCoverShape(ratios[0], ratios[1]);
        } else if (shareParams.mShareCoverParams == null) {
            apiSharePost.cover_shape = getCoverShape(shareParams.mRatioWidth, shareParams.mRatioHeight);
        } else {
            apiSharePost.cover_shape = getCoverShape(shareParams.mShareCoverParams.mRatioWidth, shareParams.mShareCoverParams.mRatioHeight);
        }
        // The platform field is the chosen target's id, so the server learns which target the post
        // was made for.
        apiSharePost.platform = shareTarget.getId();
        apiSharePost.bgm = -1;
        apiSharePost.activity = -1;
        apiSharePost.share_gps = gpsInfo;
        // Each post carries exactly one work, wrapped in an immutable one-element list.
        apiSharePost.items = Collections.singletonList(apiShareWork);
        // Set to 1 exactly when cover params exist, the same test that picks the third cover_shape
        // branch above.
        apiSharePost.cover_flag = shareParams.mShareCoverParams == null ? 0 : 1;

        sLogger.d("create post shareparams: " + apiSharePost.toString());

        // pack turns the createPost call into a stream parsed as CreatePostResultData, and
        // subscribe starts it; each of the three callbacks posts exactly one event.
        AirRxNetworkHelper.pack(AirApi.createPost(apiSharePost), CreatePostResultData.class).subscribe(

                new InstaApiSubscriber<CreatePostResultData>() {
                    @Override
                    public void onApiSuccess(CreatePostResultData createPostResultData) {
                        // On success the event carries error code 0 and the parsed result data.
                        sLogger.d("create post onApiSuccess");
                        AirShareCreatePostEvent event = new AirShareCreatePostEvent(eventId);
                        event.mCreatePostResultData = createPostResultData;
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("create post onApiError, error is " + error + ", errorMessage is " +
                                (null == error ? "null" : error.getMessage()));

                        // An API error gives error code -12003, with the API's own errorCode kept
                        // in the event's error field.
                        AirShareCreatePostEvent event = new AirShareCreatePostEvent(eventId);
                        event.setErrorCode(-12003);
                        event.setError(error.errorCode);

                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        sLogger.d("create post onPlainError");

                        // Any other failure gives the same -12003 error code, but with the fixed
                        // value -9998 in the error field, since there is no API error code to pass
                        // on.
                        AirShareCreatePostEvent event = new AirShareCreatePostEvent(eventId);
                        event.setErrorCode(-12003);
                        event.setError(-9998);

                        EventBus.getDefault().post(event);
                    }
                }
        );
    }

    /**
     * Only five exact width and height pairs are recognised; any other pair falls back to
     * "SHAPE_1_1", including equal ratios in other terms. Example: 9 and 16 give "SHAPE_9_16",
     * while 18 and 32 give "SHAPE_1_1", and so does 1 and 3.
     */
    private String getCoverShape(int width, int height) {
        return width == 1 && height == 1 ? "SHAPE_1_1" :
                width == 3 && height == 1 ? "SHAPE_3_1" :
                        width == 4 && height == 3 ? "SHAPE_4_3" :
                                width == 16 && height == 9 ? "SHAPE_16_9" :
                                        width == 9 && height == 16 ? "SHAPE_9_16" :
                                                "SHAPE_1_1";
    }

}
