/*
 * Binds each Logo in the choose-logo list to a thumbnail and a selection ring. It reads the saved
 * "LOGO_TYPE" preference, not the item, to decide how to draw. Non-custom types show the logo's
 * thumbnail resource, while custom mode treats position 0 as the add tile and loads custom images
 * through Glide from the manager's custom list.
 */
package com.melsatra.insta360.ui.setting.logo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.AirLogoManager;
import com.melsatra.insta360.model.manager.model.Logo;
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
    protected void fillData(BGAViewHolderHelper helper, int position, Logo logo) {
        // The preference must already hold a LogoType name when items are bound;
        // ChooseLogoActivity writes it in initData and on every type tap.
        Logo.LogoType logoType = Logo.LogoType.valueOf(SharedPreferenceUtils.getString("LOGO_TYPE", null));
        if (logoType != Logo.LogoType.CUSTOM) {
            int resId = logo.getLogoThumbnailResId();
            helper.getImageView(R.id.setting_choose_logo_ImageView).setImageResource(resId);
        } else {

            if (position == 0) {

                // The add tile uses a different plus icon depending on whether any custom logo
                // exists yet.
                if (mWorkAirLogoManager.getLogoList(Logo.LogoType.CUSTOM).size() > 0) {
                    Glide.with(mContext).load(R.drawable.ic_plus_u).into(helper.getImageView(R.id.setting_choose_logo_ImageView));
                } else {
                    Glide.with(mContext).load(R.drawable.ic_plus).into(helper.getImageView(R.id.setting_choose_logo_ImageView));
                }
            } else {
                // position - 1 undoes the add tile's offset, so the image comes from the matching
                // entry in the manager's custom list.
                Glide.with(mContext).load(mWorkAirLogoManager.getLogoList(Logo.LogoType.CUSTOM).get(position - 1).getLogoId()).into(helper.getImageView(R.id.setting_choose_logo_ImageView));
            }
        }

        // Compares by reference, so the ring marks only the exact instance the manager holds as
        // current, and the placeholder add tile never gets it.
        if (logo == mWorkAirLogoManager.getCurrentLogo()) {
            helper.getView(R.id.setting_choose_logo_ringView).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.setting_choose_logo_ringView).setVisibility(View.INVISIBLE);
        }
    }
}
