/*
 * RecyclerView adapter that draws one logo image per cell and shows a ring on the logo that is
 * currently selected. The saved LOGO_TYPE preference decides how each cell's image is found.
 * Built-in types take a thumbnail resource from the bound model. The custom type loads images with
 * Glide: cell 0 acts as an add button, and later cells map to the stored custom logos. The
 * preference and the logo manager are read again on every bind.
 */
package com.melsatra.insta360one.ui.setting.logo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.manager.AirLogoManager;
import com.melsatra.insta360one.model.manager.model.Logo;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.bumptech.glide.Glide;

public class LogoAdapter extends BGARecyclerViewAdapter<Logo> {

    Logger logger = Logger.getLogger(LogoAdapter.class);
    private Context mContext;
    private AirLogoManager mWorkAirLogoManager;

    public LogoAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_choose_logo_item);
        mContext = context;
        mWorkAirLogoManager = AirLogoManager.getInstance();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Logo model) {
        // Read on each bind, so after the LOGO_TYPE preference changes, a refresh switches every
        // cell between the two drawing modes.
        Logo.LogoType logoType = Logo.LogoType.valueOf(SharedPreferenceUtils.getString("LOGO_TYPE", null));
        if (logoType != Logo.LogoType.CUSTOM) {
            int resId;
            resId = model.getLogoThumbnailResId();
            helper.getImageView(R.id.setting_choose_logo_ImageView).setImageResource(resId);
        } else {
            // The first custom slot is the "add" button; the rest are the saved custom logos
            if (position == 0) {
                // The plus icon variant depends on whether any custom logo has been saved yet.
                if (mWorkAirLogoManager.getLogoList(Logo.LogoType.CUSTOM).size() > 0) {
                    Glide.with(mContext)
                            .load(R.drawable.ic_plus_u)
                            .into(helper.getImageView(R.id.setting_choose_logo_ImageView));
                } else {
                    Glide.with(mContext)
                            .load(R.drawable.ic_plus)
                            .into(helper.getImageView(R.id.setting_choose_logo_ImageView));
                }
            } else {
                // Cell positions are offset by one from the custom list because cell 0 is the add
                // button: position 3 loads custom entry 2. Whatever getLogoId returns is passed
                // straight to Glide's load.
                Glide.with(mContext)
                        .load(mWorkAirLogoManager.getLogoList(Logo.LogoType.CUSTOM).get(position - 1).getLogoId())
                        .into(helper.getImageView(R.id.setting_choose_logo_ImageView));
            }
        }

        // Compared by reference, so the ring shows only when the bound model is the very object
        // the manager reports as current.
        if (model == mWorkAirLogoManager.getCurrentLogo()) {
            helper.getView(R.id.setting_choose_logo_ringView).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.setting_choose_logo_ringView).setVisibility(View.INVISIBLE);
        }
    }
}
