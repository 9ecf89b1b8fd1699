/*
 * Shares links to KakaoTalk with the Kakao link SDK by building a message with the title text, an
 * optional thumbnail and a web button, then sending it. A SHARE_LINK result is posted only if
 * sending does not throw. Resources that are not air panoramas are allowed, and template sources
 * are excluded from auto share.
 */
package com.melsatra.insta360one.model.share.target;

import android.text.TextUtils;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;

import org.greenrobot.eventbus.EventBus;

/**
 * Kako Talk
 */

public class ShareTarget_KakoTalk extends ShareTarget {

    public ShareTarget_KakoTalk() {
        super("kakaoTalk",
                R.string.kakaotalk_title,
                R.drawable.kakaotalk,
                "com.kakao.talk",
                ShareTarget.INSTALL_TIP.KAKAOTALK,
                12);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhotoPreview, boolean isAirPano) {
        return !isAirPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isCapturePhote, boolean isTemplate) {
        return !isTemplate;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    /**
     * The title from getWebsiteShareTitle is used both as the message text and as the button label
     * that opens mUrl.
     */
    @Override
    public void shareAsLink(int requestId, ShareParamsLink shareParamsLink) {
        try {
            KakaoLink kakaolink = KakaoLink.getKakaoLink(shareParamsLink.mActivity);
            KakaoTalkLinkMessageBuilder kakaoBuilder = kakaolink.createKakaoTalkLinkMessageBuilder();
            kakaoBuilder.addText(getWebsiteShareTitle(shareParamsLink));
            // Null and empty thumbnail URLs are both skipped; any other value is added as a 90 by
            // 90 image.
            if (!TextUtils.isEmpty(shareParamsLink.mThumbnailUrl)) {
                kakaoBuilder.addImage(shareParamsLink.mThumbnailUrl, 90, 90);
            }
            kakaoBuilder.addWebButton(getWebsiteShareTitle(shareParamsLink), shareParamsLink.mUrl);
            kakaoBuilder.setForwardable(true);
            kakaolink.sendMessage(kakaoBuilder, shareParamsLink.mActivity);
            AirShareResultEvent event = new AirShareResultEvent(requestId);
            event.setErrorCode(0);
            event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
