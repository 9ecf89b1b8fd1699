/*
 * Shows a shared link as text and as a QR code, and lets the user open, copy or re-share it.
 * onCreate applies the view flag and then reads the intent extras. Tapping share opens a
 * SharePopupWindow of link targets. The chosen ShareTarget is kept and asked to log in under a
 * fresh event id. The AirLoginEvent with that id, delivered on the main thread through the event
 * bus, then builds a ShareParamsLink and shares through the same target. onActivityResult forwards
 * login results to the kept target, if any.
 */
package com.melsatra.insta360one.ui.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.QRUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_share_link_success)
public class ShareLinkSuccessActivity extends BaseActivity implements SharePopupWindow.OnShareTargetSelectListener {

    public static final Logger logger = Logger.getLogger(ShareLinkSuccessActivity.class);

    @Bind(R.id.qrCodeImageView)
    ImageView qrCodeImageView;
    @Bind(R.id.urlTextView)
    TextView urlTextView;
    @Bind(R.id.shareBtn)
    ImageView ivShare;
    @Bind(R.id.tv_link_title)
    TextView tvLinkTitle;


    // 分享的内容
    private ShareParams mShareParams;
    private ShareType mShareType;
    private String mUrl;
    // 分享的目标平台...
    private ShareTarget mShareTarget;
    /**
     * Event id of the current login attempt; AirLoginEvents carrying any other id are ignored.
     */
    private int mEventId;
    private String mThumbnailUrl;
    private String mThumbnailPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initData();
    }

    protected void initUI() {
        String isPlayer = getIntent().getStringExtra("webview_player");
        // Only when the extra webview_player equals "webview_player" is the share button hidden
        // and the title switched to the recommended text; any other value, or no extra, keeps the
        // layout defaults.
        if ("webview_player".equals(isPlayer)){
            ivShare.setVisibility(View.GONE);
            tvLinkTitle.setText(getString(R.string.qr_title_recommended));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until the user picks a target in the popup, so results that arrive before that are
        // not forwarded.
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    protected void initData() {
        Intent intent = getIntent();

        // 获取分享内容及类型
        mShareParams = (ShareParams) intent.getSerializableExtra("shareParams");
        mShareType = (ShareType) intent.getSerializableExtra("shareType");
        mUrl = intent.getStringExtra("url");
        mThumbnailUrl=intent.getStringExtra("thumbnailUrl");
        mThumbnailPath = intent.getStringExtra("thumbnailPath");
        urlTextView.setText(mUrl);
        // 加载二维码图片,view.post()来获得view.getWidth()
        qrCodeImageView.post(new Runnable() {
            @Override
            public void run() {
                // The QR bitmap is sized to the view's current width and height and encodes mUrl
                // as it is.
                Bitmap bitmap = QRUtil.createQRImage(mUrl, qrCodeImageView.getWidth(), qrCodeImageView.getHeight());
                qrCodeImageView.setImageBitmap(bitmap);
            }
        });
    }

    @OnClick(2131297147)
    public void test(View view){
        // The binder routes taps on the QR image here; this opens mUrl in the in-app web view.
        Intent intent = new Intent(ShareLinkSuccessActivity.this, WebviewActivity.class);
        intent.putExtra("webview_page_url", mUrl);
        startActivity(intent);
    }

    // 返回按钮点击事件
    @OnClick(R.id.doneBtn)
    public void onDoneButtonClick(View view) {
        finish();
    }

    // 复制按钮点击事件
    @OnClick(R.id.copyBtn)
    public void onCopyButtonClick(View view) {
        ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the text currently shown, trimmed, which is mUrl as set in initData.
        cmb.setText(urlTextView.getText().toString().trim());
        showToast(new AirToast().setInfoText(R.string.copy_link));
    }

    // 分享按钮点击事件
    @OnClick(R.id.shareBtn)
    public void onShareClick(View view) {
        // 弹出分享弹窗
        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        // LINK makes the popup list the link targets, and this activity receives the tapped target
        // through onShareTargetSelected.
        sharePopupWindow.setType(SharePopupWindow.Type.LINK);
        sharePopupWindow.setOnShareTargetSelectListener(this);
        sharePopupWindow.show(this);
    }

    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        mShareTarget = shareTarget;
        // The id is stored before login starts, so onAirLoginEvent can match the AirLoginEvent
        // that carries it and drop events from earlier selections.
        mEventId = AirApplication.getInstance().getEventId();
        shareTarget.login(mEventId, this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // 如果不是当前 eventId 触发的登录事件，return
        if (mEventId != event.getEventId()) return;
        // 登录结果
        switch (event.getErrorCode()) {
            // 登录成功
            case 0: {
                // 生成 ShareParamsLink
                ShareParamsLink shareParamsLink = new ShareParamsLink();
                // Both titles use the same default share text, and a thumbnail path comes from
                // ShareUtils only when share params were passed in.
                shareParamsLink.mActivity = this;
                shareParamsLink.mUrl = mUrl;
                shareParamsLink.mTitle_cn = getString(R.string.default_share_text);
                shareParamsLink.mTitle_en = getString(R.string.default_share_text);
                if (mShareParams!=null){
                    String thumbnailPath = ShareUtils.getShareLinkThumbnailPath(mShareTarget, mShareParams, mShareType);
                    shareParamsLink.mThumbnailPath = thumbnailPath;
                }
                // Non-empty thumbnail extras override the computed values; in particular, the
                // intent's thumbnailPath replaces the path from ShareUtils.
                if (mThumbnailUrl !=null&&!mThumbnailUrl.equals("")){
                    shareParamsLink.mThumbnailUrl =mThumbnailUrl;
                }
                if (mThumbnailPath !=null&&!mThumbnailPath.equals("")){
                    shareParamsLink.mThumbnailPath =mThumbnailPath;
                }
                // 分享
                mShareTarget.shareAsLink(mEventId, shareParamsLink);
                break;
            }
            // Error code 2 ends the attempt without a toast.
            case 2:
                break;
            // 有错误
            default:
                // Any other code shows the login tip for the event's platform, with the error
                // message appended when present and the code attached to the toast.
                showToast(new AirToast().setInfoText(getString(R.string.login_tip,
                        event.getPlatform()) + (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg())).setErrorCode(event.getErrorCode()));
                break;
        }
    }
}
