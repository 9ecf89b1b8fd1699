/*
 * Backs the toast list: keeps AirToast objects in display order, creates a ToastView per row and
 * binds each one with the single theme given at construction. Rows with a Close icon remove
 * themselves when the icon is tapped, and the popup removes other rows by object or by id.
 * Matching uses indexOf, and since AirToast does not override equals, a toast matches only itself.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AirToastAdapter extends RecyclerView.Adapter<ToastViewHolder> {
    private final Logger sLogger = Logger.getLogger(AirToastAdapter.class);

    private List<AirToast> mAirToasts = new ArrayList<>();

    private AirToast.AirToastTheme mTheme;

    public AirToastAdapter(AirToast.AirToastTheme theme) {
        this.mTheme = theme;
    }

    @Override
    public ToastViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        ToastView toastView = new ToastView(parent.getContext());

        ToastViewHolder airToastViewHolder = new ToastViewHolder(toastView);

        return airToastViewHolder;
    }

    @Override
    public void onBindViewHolder(final ToastViewHolder holder, int position) {
        final AirToast airToast = mAirToasts.get(position);
        // The callback removes only toasts with a Close icon, which fits the view, since it
        // attaches the icon click only for Close.
        holder.airToastView.setToast(airToast, mTheme, new ToastView.IOnClickToastIconListener() {
            @Override
            public void onClick(AirToast at) {
                if (at.getIconType() == AirToast.IconType.Close) {
                    remove(at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAirToasts.size();
    }

    /**
     * 添加一个item到末尾
     */
    public void add(AirToast airToast) {
        mAirToasts.add(airToast);
        // The first item into an empty list refreshes everything; later items are announced as
        // single insertions at their index.
        if (mAirToasts.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(mAirToasts.indexOf(airToast));
        }
    }

    /**
     * 移除第一个非关闭类型的item（没有则移除第一个），再添加新的item
     */
    public void removeMostPosibilityAndAdd(AirToast addAirToast) {
        // Example: with a Close toast at 0 and a Tip at 1, the Tip is removed and the new toast
        // appended. If every item is Close, the item at 0 goes. On an empty list nothing is
        // removed and nothing is added.
        for (int i = 0; i < getItemCount(); i++) {
            AirToast at = mAirToasts.get(i);
            if (at.getIconType() != AirToast.IconType.Close) {
                remove(at);
                add(addAirToast);
                return;
            }
        }
        if (mAirToasts.size() > 0) {
            remove(mAirToasts.get(0));
            add(addAirToast);
        }
    }

    /**
     * 移除一个item
     */
    public void remove(AirToast airToast) {
        int position = mAirToasts.indexOf(airToast);
        if (position != -1) {
            mAirToasts.remove(position);
        }
        notifyDataSetChanged();
    }

    public void remove(int id) {
        // Returns right after the removal, so the for-each iterator never advances over the
        // changed list; only the first toast with that id is removed.
        for (AirToast airToast : mAirToasts) {
            if (airToast.getId() == id) {
                remove(airToast);
                return;
            }
        }
    }

    /**
     * 全部移除
     */
    public void removeAll() {
        int count = mAirToasts.size();
        mAirToasts.clear();
        notifyItemRangeRemoved(0, count);
    }

}
