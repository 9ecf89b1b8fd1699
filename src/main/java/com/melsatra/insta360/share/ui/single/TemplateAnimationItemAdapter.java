/*
 * Binds template-animation tab rows for a RecyclerView through the BGA adapter base. Each row gets
 * four icon images and a title from its TemplateAnimationItem, and one row is marked as selected.
 * The selected index is stored here and only read when a row is bound. A caller therefore changes
 * it with setSelectPosition and then refreshes the rows to move the yellow ring. playAnimation and
 * the unselected branch of fillData leave a row in the same resting state: main icon shown, left,
 * middle and right icons hidden.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class TemplateAnimationItemAdapter extends BGARecyclerViewAdapter<TemplateAnimationItem> {
    /**
     * Adapter position of the selected row. As an int field it starts at 0, so the first row binds
     * as selected until a caller sets another value. Setting it rebinds nothing by itself.
     */
    private int mSelectPosition;

    public TemplateAnimationItemAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_template_animation_tab);
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    public int getSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Only resets icon visibility; the context and isRepeatClick arguments are not read.
     */
    public void playAnimation(View ivIcon, View ivLeftIcon, View ivMiddleIcon, View ivRightIcon, Context context, boolean isRepeatClick) {
        ivIcon.setVisibility(View.VISIBLE);
        ivLeftIcon.setVisibility(View.GONE);
        ivMiddleIcon.setVisibility(View.GONE);
        ivRightIcon.setVisibility(View.GONE);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, TemplateAnimationItem model) {
        final ImageView ivBgIcon = helper.getImageView(R.id.iv_animation_bg);
        final ImageView ivIcon = helper.getImageView(R.id.iv_animation_icon);
        final ImageView ivLeftIcon = helper.getImageView(R.id.iv_icon_left);
        final ImageView ivMiddleIcon = helper.getImageView(R.id.iv_icon_middle);
        final ImageView ivRightIcon = helper.getImageView(R.id.iv_icon_right);
        TextView tvTitle = helper.getTextView(R.id.tv_animation_title);

        ivIcon.setImageResource(model.getIcon());
        ivLeftIcon.setImageResource(model.getLeftIcon());
        ivMiddleIcon.setImageResource(model.getMiddleIcon());
        ivRightIcon.setImageResource(model.getRightIcon());
        tvTitle.setText(model.getTitle());

        // The selected branch leaves the four icons' visibility as it already was on this view, so
        // whatever playAnimation or an earlier binding set stays in place; only unselected rows
        // are forced back to the single main icon.
        if (mSelectPosition == position) {
            // 选中状态的背景
            ivBgIcon.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.rectangle_yellow_ring_bg));
        } else {
            // 未选中状态的背景和图标
            ivBgIcon.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.rectangle_transparent_ring_bg));
            ivIcon.setVisibility(View.VISIBLE);
            ivLeftIcon.setVisibility(View.GONE);
            ivMiddleIcon.setVisibility(View.GONE);
            ivRightIcon.setVisibility(View.GONE);
        }
    }
}
