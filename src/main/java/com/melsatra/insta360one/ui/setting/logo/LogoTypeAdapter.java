/*
 * RecyclerView adapter for the row of logo-type tabs. Each bind stretches the tab title and its
 * underline to an equal share of the screen width. It then marks the tab that matches the saved
 * LOGO_TYPE preference with a visible underline and a transparent title background, and gives the
 * other tabs the unselected colour. One type gets a fixed label; the other two get labels from
 * string resources.
 */
package com.melsatra.insta360one.ui.setting.logo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.manager.model.Logo;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

public class LogoTypeAdapter extends BGARecyclerViewAdapter<Logo.LogoType> {

    Logger logger = Logger.getLogger(LogoAdapter.class);
    private Context mContext;

    public LogoTypeAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_choose_logo_tap_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Logo.LogoType model) {
        TextView tvTapTitle = helper.getTextView(R.id.setting_choose_logo_tv_tap_title);
        ImageView ivTapBottom = helper.getImageView(R.id.setting_choose_logo_iv_tap_bottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTapTitle.getLayoutParams();
        // Width is recomputed on every bind from the current item count, so after a refresh,
        // adding or removing a type resizes all tabs.
        layoutParams.width = getItemWidth();
        tvTapTitle.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ivTapBottom.getLayoutParams();
        layoutParams2.width = getItemWidth();
        ivTapBottom.setLayoutParams(layoutParams2);
        // The preference is read per bind, so only the tab matching the saved type gets the
        // selected look once the list is refreshed.
        Logo.LogoType nowType = Logo.LogoType.valueOf(SharedPreferenceUtils.getString("LOGO_TYPE", null));
        if (nowType == model) {
            ivTapBottom.setVisibility(View.VISIBLE);
            tvTapTitle.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        } else {
            // GONE rather than INVISIBLE, so the underline takes no layout space on unselected
            // tabs.
            ivTapBottom.setVisibility(View.GONE);
            tvTapTitle.setBackgroundColor(mContext.getResources().getColor(R.color.logo_tap_unselected));
        }
        if (model == Logo.LogoType.INSTA) {
            tvTapTitle.setText("Vendor");
        } else if (model == Logo.LogoType.CUSTOM) {
            tvTapTitle.setText(mContext.getString(R.string.custom_design_logo));
        } else if (model == Logo.LogoType.NONE) {
            tvTapTitle.setText(mContext.getString(R.string.none));
        }
    }

    // Tabs share the screen width equally
    private int getItemWidth() {
        int tapWidth;
        if (getItemCount() != 0) {
            // Integer division drops the remainder: a first screen-size value of 1080 with 3 tabs
            // gives 360 each, and with 7 tabs gives 154, leaving 2 pixels unused.
            tapWidth = SystemUtils.getScreenSize()[0] / getItemCount();
        } else {
            // Guards against dividing by zero when the adapter holds no types.
            tapWidth = 0;
        }
        return tapWidth;
    }

}
