/*
 * Shows one published post as a row. setPost fills in a circular cover thumbnail, a title in the
 * current language, a formatted timestamp and a type badge, and makes the whole view open the
 * post's share URL in WebviewActivity when tapped. The child views are looked up once in initView,
 * which every constructor calls, so setPost can be called repeatedly to rebind the row to another
 * post.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class ContentPublishedView extends RelativeLayout {
    private static final Logger sLogger = Logger.getLogger(ContentPublishedView.class);
    TextView mTvTitle;
    ImageView mIvPreview;
    TextView mTvType;
    TextView mTvTime;
    private Context mContext;

    public ContentPublishedView(Context context) {
        super(context);
        initView(context);
    }

    public ContentPublishedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public ContentPublishedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_content_published, this);
        mIvPreview = (ImageView) findViewById(R.id.content_published_preview_view);
        mTvType = (TextView) findViewById(R.id.content_published_type);
        mTvTime = (TextView) findViewById(R.id.content_published_time);
        mTvTitle = (TextView) findViewById(R.id.content_published_title);
    }

    public void setPost(final Post post) {
        // Both options apply to the same request: the placeholder drawable shows while the cover
        // loads, and the loaded cover is cropped to a circle.
        Glide.with(mContext)
                .load(post.getCover())
                .apply(new RequestOptions().placeholder(R.drawable.airlogo_white_en))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mIvPreview);
        // Only simplified Chinese uses getTitle; every other language falls back to getTitle_en.
        if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
            mTvTitle.setText(post.getTitle());
        } else {
            mTvTitle.setText(post.getTitle_en());
        }
        mTvTime.setText(FrameworksSystemUtils.getDefaultTimeFormat(post.getTimestamp()));
        int type = post.getType();
        // Type 2 shows a bare video icon with no text or background, type 5 shows the photo count
        // beside the activity_ic_typetogether icon on a grey background, and any other type hides
        // the badge. The two visible cases each set text, background and icon, so a reused view
        // does not keep the previous post's badge.
        switch (type) {
            case 2:
                mTvType.setVisibility(View.VISIBLE);
                mTvType.setBackgroundResource(R.color.transparent);
                mTvType.setText("");
                Drawable resourceVideo = mContext.getResources().getDrawable(R.drawable.ic_video);
                // setCompoundDrawables draws with the drawable's own bounds rather than its
                // intrinsic size, so the bounds are set to its minimum width and height first.
                resourceVideo.setBounds(0, 0, resourceVideo.getMinimumWidth(), resourceVideo.getMinimumHeight());
                mTvType.setCompoundDrawables(resourceVideo, null, null, null);
                break;
            case 5:
                mTvType.setVisibility(View.VISIBLE);
                mTvType.setBackgroundResource(R.drawable.rectangle_grey);
                mTvType.setText(String.valueOf(post.getPhotoCount()));
                Drawable resourcePhoto = mContext.getResources().getDrawable(R.drawable.activity_ic_typetogether);
                resourcePhoto.setBounds(0, 0, resourcePhoto.getMinimumWidth(), resourcePhoto.getMinimumHeight());
                mTvType.setCompoundDrawables(resourcePhoto, null, null, null);
                break;
            default:
                mTvType.setVisibility(View.GONE);
                break;
        }

        // Each setPost call replaces the click listener with one bound to this post; the page
        // title extra is always getTitle, whatever the display language.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebviewActivity.class);
                intent.putExtra("webview_page_title", post.getTitle());
                intent.putExtra("webview_page_url", post.getShareUrl());
                mContext.startActivity(intent);
            }
        });
    }
}
