/*
 * Process-wide singleton that holds the state of one share at a time. The shareSingle, shareAlbum
 * and shareLink entry points store the works, the target, the link params and a wrapping listener
 * in fields, then launch ShareEntryActivity, and the getters expose that stored state.
 * setShareResult and setLoginResult pass outcomes to the wrapped listener and clear the state. It
 * also maps targets and works to ids and types, answers create-post requests on the default
 * EventBus, and keeps the service agreement both in shared preferences and in memory, where
 * ServiceAgreement reads it.
 */
package com.melsatra.insta360.share.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.CreatePostResultData;
import com.melsatra.insta360.model.api.airresult.UpgradeServiceAgreementData;
import com.melsatra.insta360.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareCreatePostEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTargetUtils;
import com.melsatra.insta360.share.ui.ShareEntryActivity;
import com.melsatra.insta360.share.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360.share.util.ShareAppConstants;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AirShareManager {

    private static final Logger sLogger = Logger.getLogger(AirShareManager.class);

    /**
     * Created on the first getInstance call. Every caller shares the per-share fields below, so a
     * new share started before the last one ended overwrites them.
     */
    private static AirShareManager sInstance;

    private AirShareManager() {
    }

    public static AirShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirShareManager();
        }
        return sInstance;
    }

    // ======== 数据 ========

    private List<AirWork> mAirWorkList = null;

    /**
     * Null until an entry point sets it and again after resetShare. It holds one work after
     * shareSingle and the caller's own list after shareAlbum; shareLink leaves it unchanged.
     */
    public List<AirWork> getAirWorkList() {
        return mAirWorkList;
    }

    private List<AirWork> mCategoryAirWorkList = null;

    /**
     * Set only by shareAlbum and cleared by resetShare.
     */
    public List<AirWork> getCategoryAirWorkList() {
        return mCategoryAirWorkList;
    }

    private ShareTarget mShareTarget;

    /**
     * Looked up by id in shareSingle and shareLink, so it is null when the id matches no target;
     * resetShare clears it.
     */
    public ShareTarget getShareTarget() {
        return mShareTarget;
    }

    private ShareType mShareType;

    /**
     * resetShare does not clear the share type, so a type set for one share stays until it is
     * overwritten.
     */
    public void setShareType(ShareType shareType) {
        mShareType = shareType;
    }

    public ShareType getShareType() {
        return mShareType;
    }

    private ShareParams mShareParams;

    /**
     * Like the share type, the share params survive resetShare.
     */
    public ShareParams getShareParams() {
        return mShareParams;
    }

    public void setShareParams(ShareParams shareParams) {
        mShareParams = shareParams;
    }

    /**
     * Wrapper built by shareSingle or shareLink around the caller's listener; setShareResult and
     * setLoginResult are the only places that call it here.
     */
    private IShareApi.IOnShareListener mOnShareListener = null;

    private IShareApi.ShareParamsLink mShareParamsLink = null;

    /**
     * Set only by shareLink and cleared by resetShare.
     */
    public IShareApi.ShareParamsLink getShareParamsLink() {
        return mShareParamsLink;
    }

    private UpgradeServiceAgreementData mUpgradeServiceAgreementData = null;

    /**
     * Filled from the shared-preferences cache and then from the server by updateServiceAgreement;
     * ServiceAgreement reads it to decide whether the dialog is due.
     */
    public UpgradeServiceAgreementData getUpgradeServiceAgreementData() {
        return mUpgradeServiceAgreementData;
    }

    // ======== 对外功能 ========

    // 单个分享
    public void shareSingle(FrameworksActivity activity, final String shareTargetId, AirWork airWork, String tag, final IShareApi.IOnShareListener onShareListener) {
        sLogger.d("shareSingle");
        // Replaces any earlier list with a new one that holds only this work.
        mAirWorkList = new ArrayList<>();
        mAirWorkList.add(airWork);
        // The wrapper shows a toast for some outcomes and then forwards every call to the caller's
        // listener, if one was passed. The caller's listener is optional; a null one only skips
        // the forwarding.
        mOnShareListener = new IShareApi.IOnShareListener() {
            @Override
            public void onLoginResult(int errorCode, String shareTargetId, String sharePlatform) {
                switch (errorCode) {
                    // Cancel and success (0) show nothing. Any other code shows the login tip with
                    // the platform name and the code in brackets, so code 5 appends "(5)".
                    case ShareAppConstants.ErrorCode.SHARE_LOGIN_CANCEL:
                    case 0:
                        break;
                    default:
                        activity.showToast(new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.login_tip, sharePlatform) + "(" + errorCode + ")"));
                        break;
                }

                if (onShareListener != null) {
                    onShareListener.onLoginResult(errorCode, shareTargetId, sharePlatform);
                }
            }

            @Override
            public void onShareResult(int errorCode, String shareTargetId, String sharePlatform, String shareResultToast) {
                switch (errorCode) {
                    case 0:
                        // A null or empty toast text skips the toast, and failed shares never get
                        // one here.
                        if (shareResultToast != null && !shareResultToast.equals("")) {
                            activity.showToast(new AirToast().setInfoText(shareResultToast));
                        }
                        break;
                    default:
                        break;
                }

                if (onShareListener != null) {
                    onShareListener.onShareResult(errorCode, shareTargetId, sharePlatform, shareResultToast);
                }
            }
        };
        // The target is stored because setShareResult and setLoginResult read its id and name when
        // they report back.
        mShareTarget = getShareTargetById(shareTargetId);
        ShareEntryActivity.launch(activity, ShareEntryActivity.ShareEntry.Single, tag);
    }

    // 相册分享
    public void shareAlbum(FrameworksActivity activity, List<AirWork> selectedAirWorkList, List<AirWork> categoryAirWorkList) {
        sLogger.d("shareAlbum");
        // Stores the caller's lists as they are, without copying. No target or listener is set for
        // album shares, so the previous ones stay until resetShare.
        mAirWorkList = selectedAirWorkList;
        mCategoryAirWorkList = categoryAirWorkList;
        ShareEntryActivity.launch(activity, ShareEntryActivity.ShareEntry.Album);
    }

    // 分享链接
    public void shareLink(FrameworksActivity activity, final String shareTargetId, IShareApi.ShareParamsLink shareParamsLink, final IShareApi.IOnShareListener onShareListener) {
        sLogger.d("shareLink");
        // Unlike shareSingle, this wrapper shows no toast for share results; only failed logins
        // get one.
        mOnShareListener = new IShareApi.IOnShareListener() {
            @Override
            public void onLoginResult(int errorCode, String shareTargetId, String sharePlatform) {
                switch (errorCode) {
                    case ShareAppConstants.ErrorCode.SHARE_LOGIN_CANCEL:
                    case 0:
                        break;
                    default:
                        activity.showToast(new AirToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.login_tip, sharePlatform) + "(" + errorCode + ")"));
                        break;
                }

                if (onShareListener != null) {
                    onShareListener.onLoginResult(errorCode, shareTargetId, sharePlatform);
                }
            }

            @Override
            public void onShareResult(int errorCode, String shareTargetId, String sharePlatform, String shareResultToast) {
                if (onShareListener != null) {
                    onShareListener.onShareResult(errorCode, shareTargetId, sharePlatform, shareResultToast);
                }
            }
        };
        mShareTarget = getShareTargetById(shareTargetId);
        mShareParamsLink = shareParamsLink;
        ShareEntryActivity.launch(activity, ShareEntryActivity.ShareEntry.Link);
    }

    /**
     * Reports a share outcome with the stored target's id and name, then clears the per-share
     * state. A share entry point must have stored a target first.
     */
    public void setShareResult(int errorCode, String shareResultToast) {
        if (mOnShareListener != null) {
            mOnShareListener.onShareResult(errorCode, mShareTarget.getId(), mShareTarget.getName(), shareResultToast);
        }
        resetShare();
    }

    /**
     * Forwards the login outcome. Only a non-zero code ends the share, so after a successful login
     * the state stays in place for the later share result.
     */
    public void setLoginResult(int errorCode) {
        if (mOnShareListener != null) {
            mOnShareListener.onLoginResult(errorCode, mShareTarget.getId(), mShareTarget.getName());
        }
        if (errorCode != 0) {
            resetShare();
        }
    }

    /**
     * Clears the works, target, listener and link params; the share type, share params and service
     * agreement data are kept.
     */
    private void resetShare() {
        mAirWorkList = null;
        mCategoryAirWorkList = null;
        mShareTarget = null;
        mOnShareListener = null;
        mShareParamsLink = null;
    }

    /**
     * Opens a share target picker for the given type. The caller receives the picked target's id
     * and name, not the ShareTarget itself.
     */
    public void showSharePopupWindow(FrameworksActivity activity, IShareApi.ShareTargetType shareTargetType, String title, final IShareApi.IOnShareTargetSelectListener listener) {
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        sharePopupWindow.setType(shareTargetType);
        sharePopupWindow.setTitle(title);
        sharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(ShareTarget shareTarget) {
                if (listener != null) {
                    listener.onShareTargetSelected(shareTarget.getId(), shareTarget.getName());
                }
            }
        });
        sharePopupWindow.show(activity);
    }

    public IShareApi.ShareTargetType getShareTargetTypeByAirWork(AirWork airWork) {
        // Photo or video picks the family, and isUnPanorama picks the NORMAL_ variant: a
        // non-panoramic video gives NORMAL_VIDEO, while a panoramic photo gives PHOTO.
        return airWork.isPhoto() ? (airWork.isUnPanorama() ? IShareApi.ShareTargetType.NORMAL_PHOTO : IShareApi.ShareTargetType.PHOTO) : (airWork.isUnPanorama() ? IShareApi.ShareTargetType.NORMAL_VIDEO : IShareApi.ShareTargetType.VIDEO);
    }

    /**
     * The id must match a known target, because getShareTargetById returns null for any other id.
     */
    public IShareApi.ShareThumbType getShareThumbType(String shareTargetId, boolean isPanorama) {
        return getShareTargetById(shareTargetId).getThumbType(isPanorama);
    }

    /**
     * Sends the post and answers on the default EventBus with an AirShareCreatePostEvent tagged
     * with the caller's eventId, so subscribers can match the reply to their request. Success sets
     * error code 0 and the result data. An API error sets SHARE_CREATE_POST_FAIL and the server's
     * error code. Any other failure sets SHARE_CREATE_POST_FAIL and NETWORK_ERROR.
     */
    public void createPost(final int eventId, ApiSharePost apiSharePost) {
        AirRxNetworkHelper.pack(AirApi.createPost(apiSharePost), CreatePostResultData.class)
                .subscribe(new InstaApiSubscriber<CreatePostResultData>() {
                    @Override
                    public void onApiSuccess(CreatePostResultData createPostResultData) {
                        sLogger.d("create post onApiSuccess");
                        AirShareCreatePostEvent event = new AirShareCreatePostEvent(eventId);
                        event.mCreatePostResultData = createPostResultData;
                        // The event has two error values: setErrorCode sets the event-level code,
                        // while the share-specific setError value keeps its base default of ERROR
                        // on success.
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("create post onApiError, error is " + error + ", errorMessage is " + (error == null ? "null" : error.getMessage()));
                        AirShareCreatePostEvent event = new AirShareCreatePostEvent(eventId);
                        event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_CREATE_POST_FAIL);
                        event.setError(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("create post onPlainError");
                        AirShareCreatePostEvent event = new AirShareCreatePostEvent(eventId);
                        event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_CREATE_POST_FAIL);
                        event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Loads the cached agreement from shared preferences first, then asks the server and keeps
     * whichever has the higher refresh_code. The cached copy is in memory before the network
     * answers and stays there if the request fails.
     */
    public void updateServiceAgreement() {
        try {
            String infoString = SharedPreferenceUtils.getString("app_service_agreement", null);
            if (infoString != null) {
                mUpgradeServiceAgreementData = new UpgradeServiceAgreementData(JSONObject.parseObject(infoString));
                sLogger.d("load old service agreement success");
            } else {
                sLogger.d("load old service agreement but null");
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            sLogger.d("load old service agreement fail");
        }
        AirRxNetworkHelper.pack(AirApi.upgradeServiceAgreement("one_android"), UpgradeServiceAgreementData.class)
                .subscribe(new InstaApiSubscriber<UpgradeServiceAgreementData>() {
                    @Override
                    public void onApiSuccess(UpgradeServiceAgreementData upgradeServiceAgreementData) {
                        // The data is replaced only when none is held or the server's refresh_code
                        // is strictly higher. With a cached 3, a server answer of 4 saves and
                        // replaces it, while 3 keeps the old one.
                        if (mUpgradeServiceAgreementData == null || mUpgradeServiceAgreementData.refresh_code < upgradeServiceAgreementData.refresh_code) {
                            sLogger.d("service agreement updated");
                            // The raw dataStr is stored under the same key that the parse at the
                            // top of this method reads back.
                            SharedPreferenceUtils.setString("app_service_agreement", upgradeServiceAgreementData.dataStr);
                            mUpgradeServiceAgreementData = upgradeServiceAgreementData;
                        } else {
                            sLogger.d("service agreement not updated");
                        }
                    }

                    // API and network errors are ignored, which keeps whatever was loaded from the
                    // cache.
                    @Override
                    public void onApiError(InstaApiError error) {
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                    }
                });
    }

    /**
     * Scans every target from ShareTargetUtils and returns the first whose id equals the given
     * one, or null when none does. The id itself must not be null, since equals is called on it.
     */
    public ShareTarget getShareTargetById(String shareTargetId) {
        ShareTarget result = null;
        List<ShareTarget> shareTargetList = ShareTargetUtils.getTargetsForAll();
        for (int i = 0; i < shareTargetList.size(); i++) {
            if (shareTargetId.equals(shareTargetList.get(i).getId())) {
                result = shareTargetList.get(i);
                break;
            }
        }
        return result;
    }

    /**
     * Maps the enum to its string id. KAKOTALK and KAKOSTORY map to "kakaotalk" and "kakaostory",
     * and any constant that is not listed gives null.
     */
    public String getShareTargetId(IShareApi.ShareTarget shareTarget) {
        String platformId;

        switch (shareTarget) {
            case LINK:
                platformId = "link";
                break;
            case OPENLINK:
                platformId = "open_link";
                break;
            case COPYLINK:
                platformId = "copy_link";
                break;
            case LOCAL:
                platformId = "local";
                break;
            case COMMUNITY:
                platformId = "community";
                break;
            case MOMENTS:
                platformId = "moments";
                break;
            case WECHAT:
                platformId = "wechat";
                break;
            case FACEBOOK:
                platformId = "facebook";
                break;
            case INSTAGRAM:
                platformId = "instagram";
                break;
            case MESSENGER:
                platformId = "messenger";
                break;
            case WHATSAPP:
                platformId = "whatsapp";
                break;
            case TWITTER:
                platformId = "twitter";
                break;
            case WEIBO:
                platformId = "weibo";
                break;
            case QZONE:
                platformId = "qzone";
                break;
            case QQ:
                platformId = "qq";
                break;
            case YOUTUBE:
                platformId = "youtube";
                break;
            case SNAPCHAT:
                platformId = "snapchat";
                break;
            case NEOSHARE:
                platformId = "neoshare";
                break;
            case VEER:
                platformId = "veer";
                break;
            case KAKOTALK:
                platformId = "kakaotalk";
                break;
            case KAKOSTORY:
                platformId = "kakaostory";
                break;
            case LINE:
                platformId = "line";
                break;
            default:
                platformId = null;
                break;
        }

        return platformId;
    }

}
