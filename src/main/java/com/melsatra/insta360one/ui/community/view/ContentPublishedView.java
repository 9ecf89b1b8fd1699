/*
 * Shows one published community post as a list row with a circular cover, a title in the current
 * language, a formatted time and a type badge. The constructors inflate the row layout into the
 * view itself and bind its fields. setPost can then be called again and again to refill the same
 * row, as a recycled list item needs. Each call also replaces the row's click listener, which
 * opens the post's share page in the web view screen.
 */
package com.melsatra.insta360one.ui.community.view;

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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.GlideApp;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.util.Logger;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class ContentPublishedView extends RelativeLayout {

    private static final Logger sLogger = Logger.getLogger(ContentPublishedView.class);

    /**
     * Kept from the constructor and used for image loading, resources and starting the web page
     * screen.
     */
    private Context mContext;
    @Bind(R.id.content_published_preview_view) ImageView mIvPreview;
    @Bind(R.id.content_published_type) TextView mTvType;
    @Bind(R.id.content_published_time) TextView mTvTime;
    @Bind(R.id.content_published_title) TextView mTvTitle;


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

    /**
     * Inflating with this view as root attaches the layout's children to it. Binding must come
     * after, or the annotated fields would find no views.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(
                R.layout.recyclerview_item_community_content_published, this);
        ButterKnife.bind(this);
    }

    public void setPost(final Post post) {
        // The cover is cropped to a circle, and the placeholder shows until the image loads.
        GlideApp.with(mContext)
                .load(post.getCover())
                .placeholder(R.drawable.airlogo_white_en)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(mIvPreview);

        // Only simplified Chinese shows the plain title. Every other language falls back to the
        // English title.
        if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
            mTvTitle.setText(post.getTitle());
        } else {
            mTvTitle.setText(post.getTitle_en());
        }
        mTvTime.setText(CommunityUtils.getCommunityTimeFormat(post.getTimestamp()));

        // Every branch sets the badge's visibility, so a recycled row that last showed a badge is
        // hidden again for other types. Example: a type 5 post with a photo count of 12 shows "12"
        // on a grey rectangle beside the together icon.
        switch (post.getType()) {
            case 2: // video
                mTvType.setVisibility(View.VISIBLE);
                mTvType.setBackgroundResource(R.color.transparent);
                // Clearing the text stops a count left from an earlier type 5 post from staying
                // beside the video icon.
                mTvType.setText("");
                // Compound drawables need bounds before they draw, and the minimum size draws the
                // icon at its natural size.
                Drawable drawableVideo = mContext.getResources().getDrawable(R.drawable.ic_video);
                drawableVideo.setBounds(0, 0, drawableVideo.getMinimumWidth(),
                        drawableVideo.getMinimumHeight());
                mTvType.setCompoundDrawables(drawableVideo, null, null, null);
                break;
            case 5: // event together, shows the photo count
                mTvType.setVisibility(View.VISIBLE);
                mTvType.setBackgroundResource(R.drawable.rectangle_grey);
                mTvType.setText(String.valueOf(post.getPhotoCount()));
                Drawable drawablePhoto = mContext.getResources().getDrawable(
                        R.drawable.activity_ic_typetogether);
                drawablePhoto.setBounds(0, 0, drawablePhoto.getMinimumWidth(),
                        drawablePhoto.getMinimumHeight());
                mTvType.setCompoundDrawables(drawablePhoto, null, null, null);
                break;
            default:
                mTvType.setVisibility(View.GONE);
                break;
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebviewActivity.class);
                // The web page gets the plain title even when the row shows the English one.
                intent.putExtra("webview_page_title", post.getTitle());
                intent.putExtra("webview_page_url", post.getShareUrl());
                mContext.startActivity(intent);
            }
        });
    }
}
