/*
 * Grid cell for one post: shows its cover, a media-type icon, an optional lock, hot and
 * editor-choice badges, and a selection marker. setMode, setSelectMode and setSelected only store
 * values, and setPost stores the post and then redraws everything. Those three setters must
 * therefore run before setPost for their effect to appear. Clicks and long clicks on the cover are
 * forwarded to an optional listener set with setOnPostImageViewListener.
 */
package com.melsatra.insta360.community.ui.community.view;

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

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.bumptech.glide.Glide;

public class PostImageView extends LinearLayout {

    public ImageView mIvMediaType;
    public FrameLayout mFlBackground;
    public ImageView mIvSelect;
    public ImageView mIvCover;
    public ImageView mIvLock;
    public LinearLayout mLlBackground;
    public ImageView mIvHot;
    public ImageView mIvEditor;
    private boolean mIsSelected;
    private Post mPost;
    private SelectMode mSelectMode;
    private IOnPostImageViewListener mOnPostImageViewListener;
    private Mode mMode;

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
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_community_post_image_view, this);
        mIvMediaType = findViewById(R.id.community_post_image_view_iv_media_type);
        mFlBackground = findViewById(R.id.community_post_image_view_fl);
        mIvSelect = findViewById(R.id.community_post_image_view_iv_select);
        mIvCover = findViewById(R.id.community_post_image_view_iv_cover);
        mIvLock = findViewById(R.id.community_post_image_view_iv_lock);
        mLlBackground = findViewById(R.id.community_post_image_view_ll);
        mIvHot = findViewById(R.id.community_post_image_hot);
        mIvEditor = findViewById(R.id.community_post_image_editor_choice);
        // Defaults: the selection marker is hidden, and Other mode hides the lock, hot and editor
        // badges.
        setSelectMode(SelectMode.NORMAL);
        setMode(Mode.Other);

        mIvCover.setOnClickListener(
                v -> {
                    if (mOnPostImageViewListener != null) {
                        mOnPostImageViewListener.onClick(v);
                    }
                }
        );

        mIvCover.setOnLongClickListener(
                v -> {
                    // With no listener it returns false, so the long press is not consumed and
                    // normal handling continues.
                    return mOnPostImageViewListener != null ? mOnPostImageViewListener.onLongClick(v) : false;
                }
        );
    }

    public void setPost(Post post) {
        mPost = post;
        updateUI();
    }

    public void setSelectMode(SelectMode selectMode) {
        mSelectMode = selectMode;
    }

    /**
     * Overrides View.setSelected without calling super, so only mIsSelected changes. The new
     * marker look appears on the next setPost.
     */
    @Override
    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    private void updateUI() {
        updateGeneral();
        updateSelect();
    }

    private void updateGeneral() {
        // updateGeneral dereferences mPost with no null check, so setPost must be given a post.
        Glide.with(getContext()).load(mPost.getCover()).into(mIvCover);

        // The lock shows only in User mode, and then only when the post has no user, or when
        // CommunityUtils.isMySelf accepts the post's user id and the post is not public. For
        // example, a private post of someone else gets no lock.
        if (mMode == Mode.User){
            if (mPost.getUser() == null || (CommunityUtils.isMySelf(mPost.getUser().getUserId()) && !mPost.isPublic())) {
                mIvLock.setVisibility(VISIBLE);
            } else {
                mIvLock.setVisibility(GONE);
            }
        }else {
            mIvLock.setVisibility(GONE);
        }


        // Type 3 hides the media icon, and types 1, 2, 4 and 5 each set their own icon. Any other
        // type leaves the icon visible with whatever image it already had.
        if (mPost.getType() == 3) {
            mIvMediaType.setVisibility(GONE);
        } else {
            mIvMediaType.setVisibility(VISIBLE);
        }

        switch (mPost.getType()) {
            case 2:
                mIvMediaType.setImageResource(R.drawable.community_ic_panovideo_n);
                break;
            case 4:
                mIvMediaType.setImageResource(R.drawable.community_ic_video_a);
                break;
            case 5:
                mIvMediaType.setImageResource(R.drawable.community_ic_albums_n);
                break;
            case 1:
                mIvMediaType.setImageResource(R.drawable.community_ic_360photo_n);
                break;
        }

        // In User mode the editor badge takes priority over the hot badge when both flags are set,
        // so at most one badge shows.
        if (mMode == Mode.User){
            if (mPost.isHasBadge()){
                mIvEditor.setVisibility(VISIBLE);
                mIvHot.setVisibility(GONE);
            } else if (mPost.isPopular_flag()){
                mIvHot.setVisibility(VISIBLE);
                mIvEditor.setVisibility(GONE);
            } else {
                mIvHot.setVisibility(GONE);
                mIvEditor.setVisibility(GONE);
            }
        }else {
            mIvHot.setVisibility(GONE);
            mIvEditor.setVisibility(GONE);
        }

    }

    private void updateSelect() {
        switch (mSelectMode) {
            case NORMAL:
                mIvSelect.setVisibility(GONE);
                break;
            case SELECT:
                mIvSelect.setVisibility(VISIBLE);
                break;
        }
        // The selected or unselected look is applied even in NORMAL mode, where the marker is
        // hidden, so it is already correct if the mode later becomes SELECT.
        if (mIsSelected) {
            mIvSelect.setImageResource(R.drawable.community_ic_following_n);
            mIvSelect.setBackgroundResource(R.drawable.circle_selected_button);
        } else {
            // Setting a transparent colour as the image removes the check mark, and the empty
            // circle background stays.
            mIvSelect.setImageResource(R.color.transparent);
            mIvSelect.setBackgroundResource(R.drawable.circle_select_button);
        }

    }

    public void setOnPostImageViewListener(IOnPostImageViewListener onPostImageViewListener) {
        mOnPostImageViewListener = onPostImageViewListener;
    }

    public interface IOnPostImageViewListener {
        void onClick(View view);

        boolean onLongClick(View view);
    }

    public enum SelectMode {
        NORMAL,
        SELECT
    }

    public enum Mode{
        User,
        Other,
    }
}
