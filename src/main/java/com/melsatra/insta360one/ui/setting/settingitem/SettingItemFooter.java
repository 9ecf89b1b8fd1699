/*
 * Builds the settings footer in pieces from string resources: a prefix, a clickable service
 * agreement span, a spaced joiner and a clickable privacy policy span. Clicking a span opens
 * WebviewActivity with a page title and a URL. The URL comes from the application's downloaded
 * page map when one exists, keyed by document and by whether the current language is Simplified
 * Chinese. When the map or its entry is missing or empty, a built-in URL is used instead. The
 * hosting activity is held weakly, so a click after it is gone does nothing.
 */
package com.melsatra.insta360one.ui.setting.settingitem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.ui.main.WebviewActivity;

import java.lang.ref.WeakReference;

public class SettingItemFooter extends SettingItem {
    /**
     * Held weakly so that spans kept by the footer text do not keep the activity alive; it is read
     * again on every click.
     */
    private WeakReference<Activity> mWeakAcitivity;

    public SettingItemFooter(Activity activity) {
        mWeakAcitivity = new WeakReference<>(activity);
    }

    private enum SpanItem {
        SERVICE_AGREEMENT,
        PRIVACY_POLICY,
    }

    /**
     * Returns the agreement prefix string followed by one space, for placing before the service
     * agreement span.
     */
    public String getFooterTextPre() {
        SpannableString spanServer = new SpannableString(AirApplication.getInstance().getString(R.string.register_service));
        SpannableString spanPrivacy = new SpannableString(AirApplication.getInstance().getString(R.string.private_agreement));
        ClickableSpan clickSpan = new MyClickableSpan(SpanItem.SERVICE_AGREEMENT);
        ClickableSpan clickSpanFactory = new MyClickableSpan(SpanItem.PRIVACY_POLICY);
        spanServer.setSpan(clickSpan, 0, spanServer.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanPrivacy.setSpan(clickSpanFactory, 0, spanPrivacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        String footerTextPre = "";
        footerTextPre += AirApplication.getInstance().getString(R.string.register_agreement) + " ";
        return footerTextPre;
    }

    public String getFooterTextMid() {
        // Pads the joiner with a space on each side so it separates the two spans.
        return " " + AirApplication.getInstance().getString(R.string.register_and) + " ";
    }

    public SpannableString getFooterService() {
        SpannableString spanService = new SpannableString(AirApplication.getInstance().getString(R.string.register_service));
        ClickableSpan clickService = new MyClickableSpan(SpanItem.SERVICE_AGREEMENT);
        // The span covers the whole string; INCLUSIVE_EXCLUSIVE extends it over text inserted at
        // the start but not at the end.
        spanService.setSpan(clickService, 0, spanService.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanService;
    }

    public SpannableString getFooterPrivacy() {
        SpannableString spanPrivacy = new SpannableString(AirApplication.getInstance().getString(R.string.private_agreement));
        ClickableSpan clickPrivacy = new MyClickableSpan(SpanItem.PRIVACY_POLICY);
        spanPrivacy.setSpan(clickPrivacy, 0, spanPrivacy.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanPrivacy;
    }

    private class MyClickableSpan extends ClickableSpan {
        private SpanItem mSpanItem;

        MyClickableSpan(SpanItem item) {
            mSpanItem = item;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Fetches the activity at click time; if it has been collected, the click is ignored.
            Activity activity = mWeakAcitivity.get();
            if (activity != null) {
                String url = null;
                // Built on the application context but started through the activity below, so the
                // page opens in that activity's task.
                Intent intent = new Intent(AirApplication.getInstance(), WebviewActivity.class);
                String noticeURLKey = "";
                switch (mSpanItem) {
                    case SERVICE_AGREEMENT:
                        noticeURLKey = "service_agreement";
                        intent.putExtra("webview_page_title", AirApplication.getInstance().getString(R.string.register_service));

                        // Without a downloaded page map, the URL depends only on language: one
                        // built-in page for Simplified Chinese and another for every other
                        // language.
                        if (AirApplication.getInstance().mUpdateWebPagesResultData == null) {
                            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                url = "https://help.vendor.example/supportcourse?post_id=4750";
                            } else {
                                url = "https://help.vendor.example/supportcourse?post_id=4742";
                            }
                        } else {
                            // Other languages look up the suffixed key, so this case reads
                            // "service_agreement_en", while Simplified Chinese reads
                            // "service_agreement".
                            if (!AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                noticeURLKey = noticeURLKey + "_" + "en";
                            }
                            url = AirApplication.getInstance().mUpdateWebPagesResultData.pages.get(noticeURLKey);
                            // A missing or empty entry falls back to the same built-in pair used
                            // when there is no page map.
                            if (url == null || url.equals("")) {
                                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                    url = "https://help.vendor.example/supportcourse?post_id=4750";
                                } else {
                                    url = "https://help.vendor.example/supportcourse?post_id=4742";
                                }
                            }
                        }
                        break;
                    case PRIVACY_POLICY:
                        noticeURLKey = "privacy_policy";
                        intent.putExtra("webview_page_title", AirApplication.getInstance().getString(R.string.private_agreement));
                        if (AirApplication.getInstance().mUpdateWebPagesResultData == null) {
                            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                url = "https://help.vendor.example/supportcourse?post_id=4754";
                            } else {
                                url = "https://help.vendor.example/supportcourse?post_id=4745";
                            }
                        } else {
                            // Same rule as the service case: a language other than Simplified
                            // Chinese looks up "privacy_policy_en", and if the map returns null or
                            // "" the built-in page for those languages is used.
                            if (!AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                noticeURLKey = noticeURLKey + "_" + "en";
                            }
                            url = AirApplication.getInstance().mUpdateWebPagesResultData.pages.get(noticeURLKey);
                            if (url == null || url.equals("")) {
                                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                                    url = "https://help.vendor.example/supportcourse?post_id=4754";
                                } else {
                                    url = "https://help.vendor.example/supportcourse?post_id=4745";
                                }
                            }
                        }
                        break;
                }
                // url is set by now for both span kinds, since each branch either finds a
                // non-empty entry or assigns a fallback.
                sLogger.i("url: " + url);
                intent.putExtra("webview_page_url", url);
                // The page type extra is the same for both documents; only the title and URL
                // differ.
                intent.putExtra("webview_page_page_type", WebviewActivity.PageType.NONE_HELP_BOTTOM);
                activity.startActivity(intent);
            }
        }
    }

}
