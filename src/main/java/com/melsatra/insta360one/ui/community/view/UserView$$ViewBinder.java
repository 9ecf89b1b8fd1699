/*
 * Wires the thirteen view fields of a UserView to the children of its inflated layout, and nulls
 * them again on unbind. bind is called once per target after the layout has been inflated into it,
 * since each lookup starts from source.
 */
package com.melsatra.insta360one.ui.community.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class UserView$$ViewBinder<T extends UserView> implements ButterKnife.ViewBinder<T> {

    /**
     * Each id is looked up with findRequiredView, which in ButterKnife throws when the view is
     * absent and names the field from the quoted string. castView then converts the view to the
     * field's type, so an id that points at a view of another class also fails here.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {

        View view;
        // The avatar, name and description bound here later get the click handlers that open
        // ProfileActivity, so all three ids must exist in the layout.
        view = finder.findRequiredView(source, R.id.community_user_avatar, "field 'mIvAvatar'");
        target.mIvAvatar = finder.castView(view, R.id.community_user_avatar, "field 'mIvAvatar'");

        view = finder.findRequiredView(source, R.id.community_user_name, "field 'mTvUserName'");
        target.mTvUserName = finder.castView(view, R.id.community_user_name, "field 'mTvUserName'");

        view = finder.findRequiredView(source, R.id.community_user_description, "field 'mTvDescribe'");
        target.mTvDescribe = finder.castView(view, R.id.community_user_description, "field 'mTvDescribe'");

        view = finder.findRequiredView(source, R.id.community_user_liked_count, "field 'mTvLikedCount'");
        target.mTvLikedCount = finder.castView(view, R.id.community_user_liked_count, "field 'mTvLikedCount'");

        view = finder.findRequiredView(source, R.id.community_user_liked_unit, "field 'mTvLikedCountUnit'");
        target.mTvLikedCountUnit = finder.castView(view, R.id.community_user_liked_unit, "field 'mTvLikedCountUnit'");

        view = finder.findRequiredView(source, R.id.community_user_liking_count, "field 'mTvLikingCount'");
        target.mTvLikingCount = finder.castView(view, R.id.community_user_liking_count, "field 'mTvLikingCount'");

        view = finder.findRequiredView(source, R.id.community_user_follower_count, "field 'mTvFollowerCount'");
        target.mTvFollowerCount = finder.castView(view, R.id.community_user_follower_count, "field 'mTvFollowerCount'");

        view = finder.findRequiredView(source, R.id.community_user_following_count, "field 'mTvFollowingCount'");
        target.mTvFollowingCount = finder.castView(view, R.id.community_user_following_count, "field 'mTvFollowingCount'");

        // The count containers are bound apart from their TextViews because UserView attaches
        // click handlers to the containers. The follower container field is named mLayoutFollower,
        // not after its id.
        view = finder.findRequiredView(source, R.id.community_user_layout_liking_count, "field 'mLayoutLikingCount'");
        target.mLayoutLikingCount = finder.castView(view, R.id.community_user_layout_liking_count, "field 'mLayoutLikingCount'");

        view = finder.findRequiredView(source, R.id.community_user_layout_follower_count, "field 'mLayoutFollower'");
        target.mLayoutFollower = finder.castView(view, R.id.community_user_layout_follower_count, "field 'mLayoutFollower'");

        view = finder.findRequiredView(source, R.id.community_user_layout_following_count, "field 'mLayoutFollowing'");
        target.mLayoutFollowing = finder.castView(view, R.id.community_user_layout_following_count, "field 'mLayoutFollowing'");

        view = finder.findRequiredView(source, R.id.community_user_layout_count_view, "field 'mLlCount'");
        target.mLlCount = finder.castView(view, R.id.community_user_layout_count_view, "field 'mLlCount'");

        // The cast target is FollowView, the class UserView calls setState on, so the view under
        // this id must be that class or a subclass.
        view = finder.findRequiredView(source, R.id.community_user_follow, "field 'mFollowView'");
        target.mFollowView = finder.castView(view, R.id.community_user_follow, "field 'mFollowView'");
    }

    /**
     * Clears all thirteen fields in the order they were bound, so the target holds no reference to
     * the old views; reading one afterwards yields null until bind runs again.
     */
    @Override
    public void unbind(T target) {
        target.mIvAvatar = null;
        target.mTvUserName = null;
        target.mTvDescribe = null;
        target.mTvLikedCount = null;
        target.mTvLikedCountUnit = null;
        target.mTvLikingCount = null;
        target.mTvFollowerCount = null;
        target.mTvFollowingCount = null;
        target.mLayoutLikingCount = null;
        target.mLayoutFollower = null;
        target.mLayoutFollowing = null;
        target.mLlCount = null;
        target.mFollowView = null;
    }

}
