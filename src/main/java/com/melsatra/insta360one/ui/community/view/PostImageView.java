/*
 * Shows one post as a list item: its cover image with a lock badge, a media-type badge and a
 * selection checkmark. The constructors inflate the layout into this view and bind the fields.
 * setPost then loads the cover and sets the badges, while setMode and setSelected only redraw the
 * selection badge from the shared mode and selected flags. Clicks and long clicks on the cover go
 * to an optional listener.
 */
package com.melsatra.insta360one.ui.community.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.GlideApp;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;

public class PostImageView extends LinearLayout {

    @Bind(R.id.community_post_image_view_iv_cover)
    public ImageView mIvCover;

    @Bind(R.id.community_post_image_view_iv_lock)
    public ImageView mIvLock;

    @Bind(R.id.community_post_image_view_iv_media_type)
    public ImageView mIvMediaType;

    @Bind(R.id.community_post_image_view_fl)
    public FrameLayout mFlBackground;

    @Bind(R.id.community_post_image_view_ll)
    public LinearLayout mLlBackground;

    @Bind(R.id.community_post_image_view_iv_select)
    public ImageView mIvSelect;

    private Post mPost;

    /**
     * Read by updateSelect, which switches on it; it stays null until initView sets NORMAL, so no
     * redraw may run before that.
     */
    private Mode mMode;

    private boolean mIsSelected;

    private boolean mShowLock = true;

    public enum Mode {
        NORMAL,
        SELECT,
    }

    public PostImageView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PostImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PostImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mIsSelected = false;

        // The layout is inflated with this view as its parent, and this must come before
        // ButterKnife.bind, which looks the child ids up in the tree it creates.
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_community_post_image_view, this);

        ButterKnife.bind(this);

        // Runs after binding because updateSelect touches mIvSelect; it also gives mMode a value,
        // so later switches never see null.
        setMode(Mode.NORMAL);

        mIvCover.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnPostImageViewListener != null) {
                    mOnPostImageViewListener.onClick(v);
                }
            }

        });

        mIvCover.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the long press is left unconsumed.
                return null == mOnPostImageViewListener ? false : mOnPostImageViewListener.onLongClick(v);
            }

        });
    }

    public void setPost(Post post) {
        mPost = post;

        updateUI();
    }

    public void setMode(Mode mode) {
        mMode = mode;

        updateSelect();
    }

    /**
     * Keeps the flag in this view and redraws the badge; the value is not passed on to
     * View.setSelected.
     */
    @Override
    public void setSelected(boolean selected) {
        mIsSelected = selected;

        updateSelect();
    }

    private void updateUI() {
        updateGeneral();
        updateSelect();
    }

    /**
     * mPost is read without a check, so setPost must receive a non-null post.
     */
    private void updateGeneral() {
        GlideApp.with(getContext())
                .load(mPost.getCover())
                .into(mIvCover);

        if (mShowLock) {
            // Parsed as no-user OR (own post AND not public). A post whose user is missing always
            // shows the lock, while another user's post never does, public or not.
            if (mPost.getUser() == null || CommunityUtils.isMySelf(mPost.getUser().getUserId()) && !mPost.isPublic()) {
                mIvLock.setVisibility(VISIBLE);
            } else {
                mIvLock.setVisibility(GONE);
            }
        } else {
            mIvLock.setVisibility(GONE);
        }

        // type 3 has no media type badge
        if (mPost.getType() == 3) {
            mIvMediaType.setVisibility(GONE);
        } else {
            mIvMediaType.setVisibility(VISIBLE);
        }

        // Types with no case here keep whatever image the badge last held; type 3 needs none
        // because its badge was just hidden.
        switch (mPost.getType()) {
            case 1:
                mIvMediaType.setImageResource(R.drawable.community_ic_360photo_n);
                break;
            case 2:
                mIvMediaType.setImageResource(R.drawable.community_ic_360vedio_play_n);
                break;
            case 4:
                mIvMediaType.setImageResource(R.drawable.community_ic_video_a);
                break;
            case 5:
                mIvMediaType.setImageResource(R.drawable.community_ic_albums_n);
                break;
            default:
                break;
        }
    }

    /**
     * The mode only decides whether the badge is shown; the image and background follow
     * mIsSelected in every mode, so a hidden badge still tracks selection.
     */
    private void updateSelect() {
        switch (mMode) {
            case NORMAL:
                mIvSelect.setVisibility(GONE);
                break;
            case SELECT:
                mIvSelect.setVisibility(VISIBLE);
                break;
            default:
                break;
        }

        if (mIsSelected) {
            mIvSelect.setImageResource(R.drawable.community_ic_following_n);
            mIvSelect.setBackgroundResource(R.drawable.circle_selected_button);
        } else {
            mIvSelect.setImageResource(R.color.transparent);
            mIvSelect.setBackgroundResource(R.drawable.circle_select_button);
        }
    }

    /**
     * Only stores the flag; it takes effect on the next setPost, so call it before setPost.
     */
    public void setLockVisibility(boolean showLock) {
        mShowLock = showLock;
    }

    public interface IOnPostImageViewListener {

        void onClick(View v);

        boolean onLongClick(View v);

    }

    /**
     * Optional; both cover handlers check it for null at the moment of the click.
     */
    private IOnPostImageViewListener mOnPostImageViewListener;

    public void setOnPostImageViewListener(IOnPostImageViewListener l) {
        mOnPostImageViewListener = l;
    }

}
