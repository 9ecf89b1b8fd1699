/*
 * Supplies the settings footer as separate pieces: a plain lead-in, a plain connector, and two
 * clickable spans for the service agreement and the privacy policy. The caller joins them in that
 * order. Tapping a span opens WebviewActivity with a page title and a URL. The URL comes from
 * remotely fetched page data when present; otherwise it is a built-in default, chosen by whether
 * the current language is Simplified Chinese.
 */
package com.melsatra.insta360.ui.setting.settingitem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.ui.main.WebviewActivity;

import java.lang.ref.WeakReference;

public class SettingItemFooter extends SettingItem {

    /**
     * Held weakly so the footer does not keep the activity alive. Clicks after the activity is
     * collected are ignored.
     */
    private WeakReference<Activity> mWeakAcitivity;

    public SettingItemFooter(Activity activity) {
        mWeakAcitivity = new WeakReference<>(activity);
    }

    /**
     * Returns only the agreement lead-in plus one trailing space, so it sits directly before the
     * service link.
     */
    public String getFooterTextPre() {
        SpannableString spanService = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.register_service));
        SpannableString spanPrivacy = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.private_agreement));
        ClickableSpan clickServiceableSpan = new MyClickableSpan(SpanItem.SERVICE_AGREEMENT);
        ClickableSpan clickPrivacySpan = new MyClickableSpan(SpanItem.PRIVACY_POLICY);
        spanService.setSpan(clickServiceableSpan, 0, spanService.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanPrivacy.setSpan(clickPrivacySpan, 0, spanPrivacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return FrameworksStringUtils.getInstance().getString(R.string.register_agreement) + " ";
    }

    /**
     * Padded with a space on both sides so it separates the two links, for example "lead-in
     * service and privacy".
     */
    public String getFooterTextMid() {
        return " " + FrameworksStringUtils.getInstance().getString(R.string.register_and) + " ";
    }

    /**
     * The span covers the whole string, so any part of the text opens the service agreement page.
     */
    public SpannableString getFooterService() {
        SpannableString spanService = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.register_service));
        ClickableSpan clickServiceableSpan = new MyClickableSpan(SpanItem.SERVICE_AGREEMENT);
        spanService.setSpan(clickServiceableSpan, 0, spanService.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanService;
    }

    public SpannableString getFooterPrivacy() {
        SpannableString spanPrivacy = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.private_agreement));
        ClickableSpan clickPrivacySpan = new MyClickableSpan(SpanItem.PRIVACY_POLICY);
        spanPrivacy.setSpan(clickPrivacySpan, 0, spanPrivacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanPrivacy;
    }

    /**
     * Records which document the span opens, and reads the outer footer's activity reference when
     * clicked.
     */
    private class MyClickableSpan extends ClickableSpan {

        private SpanItem mSpanItem;

        MyClickableSpan(SpanItem spanItem) {
            mSpanItem = spanItem;
        }

        /**
         * Replaces the default link styling with a fixed dark grey and an underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // 设置文字颜色
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            // 设置下划线
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
            String page = null;

            // The activity may have been garbage-collected. In that case nothing starts.
            Activity activity = mWeakAcitivity.get();
            if (activity != null) {

                Intent intent = new Intent(FrameworksApplication.getInstance(), WebviewActivity.class);

                // In each case, page first holds a lookup key. Without remote data, a fixed URL is
                // chosen by language. With remote data, the key gains "_en" unless the language is
                // Simplified Chinese, then it is looked up in pages. For example, an English UI
                // looks up "service_agreement_en".
                switch (mSpanItem) {
                    case SERVICE_AGREEMENT:
                        page = "service_agreement";
                        intent.putExtra("webview_page_title", FrameworksStringUtils.getInstance().getString(R.string.register_service));
                        if (Groups.getInstance().getUpdateWebPagesResultData() == null) {
                            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                page = "https://support.vendor.example/supportcourse?post_id=4750";
                            } else {
                                page = "https://support.vendor.example/supportcourse?post_id=4742";
                            }
                        } else {
                            if (!AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                page += "_en";
                            }
                            page = Groups.getInstance().getUpdateWebPagesResultData().pages.get(page);
                            // A missing or empty remote entry falls back to the same built-in URL
                            // used when there is no remote data.
                            if (page == null || page.equals("")) {
                                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                    page = "https://support.vendor.example/supportcourse?post_id=4750";
                                } else {
                                    page = "https://support.vendor.example/supportcourse?post_id=4742";
                                }
                            }
                        }
                        break;

                    // Uses the same lookup and fallback scheme, keyed on "privacy_policy".
                    case PRIVACY_POLICY:
                        page = "privacy_policy";
                        intent.putExtra("webview_page_title", FrameworksStringUtils.getInstance().getString(R.string.private_agreement));
                        if (Groups.getInstance().getUpdateWebPagesResultData() == null) {
                            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                page = "https://support.vendor.example/supportcourse?post_id=4754";
                            } else {
                                page = "https://support.vendor.example/supportcourse?post_id=4745";
                            }
                        } else {
                            if (!AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                page += "_en";
                            }
                            page = Groups.getInstance().getUpdateWebPagesResultData().pages.get(page);
                            if (page == null || page.equals("")) {
                                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                    page = "https://support.vendor.example/supportcourse?post_id=4754";
                                } else {
                                    page = "https://support.vendor.example/supportcourse?post_id=4745";
                                }
                            }
                        }
                        break;
                }

                sLogger.i("url: " + page);
                intent.putExtra("webview_page_url", page);
                // Tells the web view page which bottom layout to use. Here it is NONE_HELP_BOTTOM.
                intent.putExtra("webview_page_page_type", WebviewActivity.PageType.NONE_HELP_BOTTOM);

                activity.startActivity(intent);
            }
        }
    }

    private enum SpanItem {
        SERVICE_AGREEMENT, PRIVACY_POLICY
    }

}
