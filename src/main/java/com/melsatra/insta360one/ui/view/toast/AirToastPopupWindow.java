/*
 * Shows a vertical stack of toasts in a popup that stays open on outside touches and sits in a
 * sub-panel window layer. Adding goes through a cap of five: once full, a new toast replaces an
 * old one. Every toast without a Close icon is removed after three seconds, by a delayed message
 * carrying the toast's id. The handler reaches the adapter only through a weak reference.
 */
package com.melsatra.insta360one.ui.view.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AirToastPopupWindow extends PopupWindow {

    /**
     * Maximum number of toasts on screen before add starts replacing old ones.
     */
    private static final int AIR_TOAST_SIZE = 5;
    /**
     * Delay in milliseconds before a self-dismissing toast is removed.
     */
    private static final long REMOVE_DELAY = 3 * 1000;
    private static final Logger sLogger = Logger.getLogger(AirToastPopupWindow.class);

    private RecyclerView mRecyclerView;
    private AirToastAdapter mAdapter;

    private AirToastHandler mHandler;

    public AirToastPopupWindow(Context context, AirToast.AirToastTheme theme) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_air_toast_list, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.air_toast_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdapter = new AirToastAdapter(theme);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Handler's no-argument constructor binds to the Looper of the thread that builds this
        // window, which must have one; removals run on that thread.
        mHandler = new AirToastHandler(mAdapter);

        // 点击外部区域时不消失
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);

        // setWindowLayoutType is not public before API 23, so it is called via reflection there
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        } else {
            try {
                Method method_setWindowLayoutType = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
                if (method_setWindowLayoutType != null) {
                    method_setWindowLayoutType.invoke(this, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // If the reflective call fails, the stack trace is printed and the popup keeps its
                // default window type.
                e.printStackTrace();
            }
        }

    }

    public void add(AirToast airToast) {
        // Below five toasts, the new one is appended. At five, the adapter swaps out an older
        // toast so the count stays at five.
        if (mAdapter.getItemCount() < AIR_TOAST_SIZE) {
            mAdapter.add(airToast);
        } else {
            mAdapter.removeMostPosibilityAndAdd(airToast);
        }

        // Close toasts get no timer and stay until the user taps their icon.
        if (airToast.getIconType() != AirToast.IconType.Close) {
            Message message = new Message();
            message.what = AirToastHandler.KEY_REMOVE_AIR_TOAST;
            // Carries the id, not the instance. If the toast is already gone when the message
            // arrives, the lookup by id finds nothing.
            message.arg1 = airToast.getId();
            mHandler.sendMessageDelayed(message, REMOVE_DELAY);
        }
    }

    public void addAndRemove(AirToast airToast, AirToast removeToast) {
        // Unlike add, this skips the five-toast cap; the new toast is appended before the old one
        // is removed.
        mAdapter.add(airToast);
        mAdapter.remove(removeToast);

        if (airToast.getIconType() != AirToast.IconType.Close) {
            Message message = new Message();
            message.what = AirToastHandler.KEY_REMOVE_AIR_TOAST;
            message.arg1 = airToast.getId();
            mHandler.sendMessageDelayed(message, REMOVE_DELAY);
        }
    }

    public void remove(AirToast airToast) {
        mAdapter.remove(airToast);
    }

    public void removeAll() {
        mAdapter.removeAll();
    }

    public static class AirToastHandler extends Handler {

        public static final int KEY_REMOVE_AIR_TOAST = 101; //移除某条airToast

        /**
         * A weak reference means pending delayed messages do not keep the adapter alive. Once it
         * is collected, the message is ignored.
         */
        private WeakReference<AirToastAdapter> mAdapter;

        public AirToastHandler(AirToastAdapter airToastAdapter) {
            mAdapter = new WeakReference<>(airToastAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KEY_REMOVE_AIR_TOAST:
                    if (mAdapter.get() != null) {
                        mAdapter.get().remove(msg.arg1);
                    }
                    break;
            }
        }
    }

}
