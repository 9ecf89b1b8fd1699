/*
 * Shares a link through the Kakao link SDK: shareAsLink builds a message with the link title as
 * text, an optional thumbnail and a web button pointing at the URL, sends it from the caller's
 * activity, then posts an AirShareResultEvent tagged with the caller's eventId. The support flags
 * accept links, and both the resource and auto-share checks turn away panoramas.
 */
package com.melsatra.insta360.share.model.target;

import android.text.TextUtils;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_KakoTalk extends ShareTarget {

    public ShareTarget_KakoTalk() {

        super("kakaotalk", R.string.kakaotalk_title, R.drawable.kakaotalk, "com.kakao.talk");
    }

    @Override
    public boolean isSupportLink() {

        return true;
    }


    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {

        // Photos and videos pass as long as they are not panoramas; isPhoto never changes the
        // answer.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {

        return !isPano;
    }

    @Override
    public boolean useBallThumb() {

        return true;
    }

    @Override
    public void shareAsLink(int eventId, IShareApi.ShareParamsLink shareParamsLink) {

        try {
            final KakaoLink kakaoLink = KakaoLink.getKakaoLink(shareParamsLink.mActivity);
            final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            // title
            kakaoTalkLinkMessageBuilder.addText(getShareLinkTitle(shareParamsLink));
            // thumbnail
            if (!TextUtils.isEmpty(shareParamsLink.mThumbnailUrl)) {
                // Skipped when the thumbnail URL is null or empty, so the message then carries
                // only the text and the button.
                kakaoTalkLinkMessageBuilder.addImage(shareParamsLink.mThumbnailUrl, 90, 90);
            }
            // button
            kakaoTalkLinkMessageBuilder.addWebButton(getShareLinkTitle(shareParamsLink), shareParamsLink.mUrl);

            kakaoTalkLinkMessageBuilder.setForwardable(true);

            // sendMessage runs before the event is posted; if it or any builder call throws, the
            // catch below only prints the trace and no result event is posted for this eventId.
            kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, shareParamsLink.mActivity);

            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareSingleUtils.ShareResult.SHARE_LINK);
            EventBus.getDefault().post(event);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
