/*
 * Binds each logo type to one tab cell in a RecyclerView. Each cell's title and bottom indicator
 * are sized to an equal share of the screen width. The tab whose type matches the stored
 * "LOGO_TYPE" preference is marked as selected, and every cell gets a label. The preference is
 * read again on each bind, so refreshing the adapter after the stored type changes moves the
 * highlight.
 */
package com.melsatra.insta360.ui.setting.logo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.model.Logo;
import com.melsatra.insta360.util.SystemUtils;

public class LogoTypeAdapter extends BGARecyclerViewAdapter<Logo.LogoType> {

    Logger logger = Logger.getLogger(LogoAdapter.class);

    private Context mContext;

    public LogoTypeAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_choose_logo_tap_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Logo.LogoType model) {
        TextView tv_tap_title = helper.getTextView(R.id.setting_choose_logo_tv_tap_title);
        ImageView iv_tap_bottom = helper.getImageView(R.id.setting_choose_logo_iv_tap_bottom);

        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) tv_tap_title.getLayoutParams();
        // Each tab gets the screen width divided by the number of types. For example, 1080 px
        // across 3 types gives 360 px per tab.
        textParams.width = getItemWidth();
        tv_tap_title.setLayoutParams(textParams);

        ((RelativeLayout.LayoutParams) iv_tap_bottom.getLayoutParams()).width = getItemWidth();
        // The indicator gets the same width as the title, so it spans the whole tab under the
        // text.
        iv_tap_bottom.setLayoutParams(((RelativeLayout.LayoutParams) iv_tap_bottom.getLayoutParams()));

        // Precondition: the preference must hold the name of a LogoType constant. Enum valueOf
        // throws when the name is null or unknown.
        Logo.LogoType currentlogoType = Logo.LogoType.valueOf(SharedPreferenceUtils.getString("LOGO_TYPE", null));
        // The selected tab shows its indicator over a transparent background. Every other tab
        // hides the indicator with GONE and gets the unselected tint.
        if (currentlogoType == model) {
            iv_tap_bottom.setVisibility(View.VISIBLE);
            tv_tap_title.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        } else {
            iv_tap_bottom.setVisibility(View.GONE);
            tv_tap_title.setBackgroundColor(mContext.getResources().getColor(R.color.logo_tap_unselected));
        }
        // INSTA shows fixed brand text, while CUSTOM and NONE use localized strings.
        if (model == Logo.LogoType.INSTA) {
            tv_tap_title.setText("VendorCam");
        } else if (model == Logo.LogoType.CUSTOM) {
            tv_tap_title.setText(FrameworksStringUtils.getInstance().getString(R.string.custom_design_logo));
        } else if (model == Logo.LogoType.NONE) {
            tv_tap_title.setText(FrameworksStringUtils.getInstance().getString(R.string.none));
        }
    }

    /**
     * Returns 0 when the adapter is empty, so the width math never divides by zero.
     */
    private int getItemWidth() {
        // 以屏幕尺寸为基准，设置tab的宽度尺寸
        return getItemCount() != 0 ? SystemUtils.getScreenSize()[0] / getItemCount() : 0;
    }

}
