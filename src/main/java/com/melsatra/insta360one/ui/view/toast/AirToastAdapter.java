/*
 * Keeps the list of toasts that are on screen and binds each one into a ToastView row. Toasts are
 * appended at the end and can be removed by instance, by id or all at once. The popup window uses
 * this to cap the list and to remove toasts on a timer; tapping the icon of a Close toast removes
 * it from here.
 */
package com.melsatra.insta360one.ui.view.toast;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melsatra.insta360one.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AirToastAdapter extends RecyclerView.Adapter<ToastViewHolder> {

    private final Logger sLogger = Logger.getLogger(AirToastAdapter.class);
    private List<AirToast> mAirToasts = new ArrayList<>();
    private AirToast.AirToastTheme mTheme;

    public AirToastAdapter(AirToast.AirToastTheme theme) {
        mTheme = theme;
    }

    @Override
    public ToastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ToastView toastView = new ToastView(parent.getContext());
        ToastViewHolder holder = new ToastViewHolder(toastView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ToastViewHolder holder, int position) {
        AirToast airToast = mAirToasts.get(position);
        holder.airToastView.setToast(airToast, mTheme, new ToastView.IOnClickToastIconListener() {
            @Override
            public void onClick(AirToast airToast) {
                // Only Close toasts are removed by an icon tap, matching ToastView, which wires up
                // the icon click only for them.
                if (airToast.getIconType() == AirToast.IconType.Close) {
                    remove(airToast);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAirToasts.size();
    }

    public void add(AirToast airToast) {
        mAirToasts.add(airToast);
        // The first toast triggers a full refresh. Later toasts animate in at their index, which
        // is the end of the list because the toast was just appended.
        if (mAirToasts.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(mAirToasts.indexOf(airToast));
        }
    }

    /**
     * Replaces the first toast that would dismiss itself, which is the oldest non-Close one, with
     * the new toast appended at the end. Example: for [Close, Tip, Close], the Tip toast goes. If
     * every toast is Close, the oldest is dropped instead. If the list is empty, nothing is added.
     */
    public void removeMostPosibilityAndAdd(AirToast addAirToast) {
        for (int i = 0; i < getItemCount(); i++) {
            AirToast airToast = mAirToasts.get(i);
            if (airToast.getIconType() != AirToast.IconType.Close) {
                remove(airToast);
                add(addAirToast);
                return;
            }
        }
        if (mAirToasts.size() > 0) {
            remove(mAirToasts.get(0));
            add(addAirToast);
        }
    }

    public void remove(AirToast airToast) {
        int position = mAirToasts.indexOf(airToast);
        // A missing toast is ignored, but a full refresh is still posted.
        if (position != -1) {
            mAirToasts.remove(position);
        }
        notifyDataSetChanged();
    }

    public void remove(int id) {
        for (AirToast airToast : mAirToasts) {
            if (airToast.getId() == id) {
                remove(airToast);
                // Stopping right after removing also avoids going on with the for-each iterator
                // over a list that was changed, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public void removeAll() {
        // The count is taken before clear so that the removal notice covers every row that was
        // shown.
        int count = mAirToasts.size();
        mAirToasts.clear();
        notifyItemRangeRemoved(0, count);
    }

}
