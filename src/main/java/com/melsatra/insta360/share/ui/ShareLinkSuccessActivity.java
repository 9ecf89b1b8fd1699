/*
 * Shows the result of a link share: the URL as text, a QR code drawn from it, and buttons to copy
 * it, open it, share it again or close the screen. The URL, thumbnail URL, thumbnail path,
 * original share parameters and share-target class name all come from intent extras. initUI binds
 * the views and adapts them to the target, and initData then fills them and wires the click
 * handlers, so initUI must run first. Sharing again goes through AirShareManager's LINK target
 * popup and builds new link parameters for whichever target is chosen.
 */
package com.melsatra.insta360.share.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.QRUtil;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget_CopyLink;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

public class ShareLinkSuccessActivity extends FrameworksActivity {

    private String mUrl;
    private String mThumbnailUrl;
    private String mThumbnailPath;
    private ShareParams mShareParams;
    private ShareType mShareType;

    private TextView mShareDoneTextView;
    private TextView mUrlTextView;
    private ImageView mCopyImageView;
    private ImageView mShareImageView;
    private ImageView mQrCodeImageView;
    private TextView mLinkTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Texts are set in code from FrameworksStringUtils and replace whatever the layout holds;
        // the URL field gets a hint that shows while its text is empty.
        setContentView(R.layout.activity_share_link_success);
        ((TextView)findViewById(R.id.share_link_success_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.qr_title));
        ((TextView)findViewById(R.id.share_link_success_done)).setText(FrameworksStringUtils.getInstance().getString(R.string.finish));
        ((TextView)findViewById(R.id.share_link_success_url)).setHint(FrameworksStringUtils.getInstance().getString(R.string.live_invitation_num));


        // initData writes into views that initUI looks up, so this order is required.
        initUI();
        initData();
    }

    protected void initUI() {
        mCopyImageView = findViewById(R.id.share_link_success_copy);
        mShareImageView = findViewById(R.id.share_link_success_share);
        mUrlTextView = findViewById(R.id.share_link_success_url);
        mLinkTitleTextView = findViewById(R.id.share_link_success_title);
        mQrCodeImageView = findViewById(R.id.share_link_success_qrcode);
        mShareDoneTextView = findViewById(R.id.share_link_success_done);

        HeaderBar headerBar = findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_to_link));

        // The extra holds the fully qualified class name of the share target that was used.
        String shareType = getIntent().getStringExtra("share_link_success_page_share_target");
        // 复制链接，隐藏分享按钮
        if (ShareTarget_CopyLink.class.getName().equals(shareType)) {
            mShareImageView.setVisibility(View.GONE);
            // 二维码框
            mLinkTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.qr_title_recommended));
        }
    }

    protected void initData() {
        Intent intent = getIntent();
        // May be null; the share handler checks it before computing a thumbnail path from it.
        mShareParams = (ShareParams) intent.getSerializableExtra("share_link_success_page_shareparams");
        mUrl = intent.getStringExtra("share_link_success_page_url");
        mThumbnailUrl = intent.getStringExtra("share_link_success_page_thumbnail_url");
        mThumbnailPath = intent.getStringExtra("share_link_success_page_thumbnail_path");

        // init url
        mUrlTextView.setText(mUrl);

        //init qrcode
        mQrCodeImageView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap qrBitmap = QRUtil.createQRImage(mUrl, mQrCodeImageView.getWidth(), mQrCodeImageView.getHeight());
                mQrCodeImageView.setImageBitmap(qrBitmap);
            }
        });

        // Tapping the QR code opens the URL in the in-app web view screen.
        mQrCodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareLinkSuccessActivity.this, WebviewActivity.class);
                intent.putExtra("webview_page_url", mUrl);
                startActivity(intent);
            }
        });

        mShareDoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCopyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the trimmed text shown in the URL view, which initData set from mUrl.
                clipboardManager.setText(mUrlTextView.getText().toString().trim());
                showToast(new AirToast().setInfoText(R.string.copy_link));
            }
        });

        mShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is limited to LINK targets, and the selected target id decides both
                // the thumbnail cut and where the link is shared.
                AirShareManager.getInstance().showSharePopupWindow(ShareLinkSuccessActivity.this, IShareApi.ShareTargetType.LINK, null, new IShareApi.IOnShareTargetSelectListener() {
                    @Override
                    public void onShareTargetSelected(String shareTargetId, String shareTargetName) {
                        // Fresh parameters are built on each selection, and both language titles
                        // get the same default text.
                        IShareApi.ShareParamsLink params = new IShareApi.ShareParamsLink();
                        params.mUrl = mUrl;
                        params.mTitle_cn = FrameworksStringUtils.getInstance().getString(R.string.default_share_text);
                        params.mTitle_en = FrameworksStringUtils.getInstance().getString(R.string.default_share_text);

                        // The thumbnail is cut for the chosen target from the original share
                        // parameters, but only when they were passed in.
                        if (mShareParams != null) {
                            // cut by ShareTarget
                            params.mThumbnailPath = ShareSingleUtils.getShareLinkThumbnailPath(AirShareManager.getInstance().getShareTargetById(shareTargetId), mShareParams, mShareType);
                        }
                        if(mThumbnailUrl != null && !mThumbnailUrl.equals("")){
                            params.mThumbnailUrl = mThumbnailUrl;
                        }
                        // Runs after the computed path, so a non-empty path from the intent
                        // replaces it; with both present, the intent path is sent.
                        if(mThumbnailPath != null && !mThumbnailPath.equals("")){
                            params.mThumbnailPath = mThumbnailPath;
                        }
                        // Shares through the manager with this activity as host and null as the
                        // last argument.
                        AirShareManager.getInstance().shareLink(ShareLinkSuccessActivity.this, shareTargetId, params, null);
                    }
                });
            }
        });
    }
}
