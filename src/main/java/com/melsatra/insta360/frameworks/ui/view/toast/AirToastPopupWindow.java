/*
 * Shows stacked toasts in a non-focusable popup window that holds a vertical RecyclerView fed by
 * AirToastAdapter. add keeps at most AIR_TOAST_SIZE rows by replacing one when the list is full.
 * For a toast whose icon is not Close, it also posts a message to AirToastHandler that removes the
 * toast by id after REMOVE_DELAY milliseconds. Close toasts stay until their icon is tapped or
 * remove or removeAll is called. The handler is created without an explicit Looper, so the window
 * must be built on a thread that has one.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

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

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.log.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AirToastPopupWindow extends PopupWindow {
    private final static Logger sLogger = Logger.getLogger(AirToastPopupWindow.class);

    /**
     * Delay in milliseconds before an auto-dismissed toast is removed, here three seconds.
     */
    private final static long REMOVE_DELAY = 3000;
    private static final int AIR_TOAST_SIZE = 5;

    private AirToastHandler mHandler;

    private RecyclerView mRecyclerView;
    private AirToastAdapter mAdapter;

    public AirToastPopupWindow(Context context, AirToast.AirToastTheme theme) {
        // Inflated with no parent; the popup spans the full width and wraps its height. The
        // focusable flag passed here is turned off below.
        super(LayoutInflater.from(context).inflate(R.layout.popup_air_toast_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.air_toast_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        mAdapter = new AirToastAdapter(theme);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mHandler = new AirToastHandler(mAdapter);

        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);

        // The sub-panel window type is set through the public method on API 23 and up, and through
        // reflection on older levels. Any reflection failure is printed, and the default type is
        // kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        } else {
            try {
                Method method_setWindowLayoutType = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
                if (method_setWindowLayoutType != null) {
                    method_setWindowLayoutType.invoke(this, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    public void add(AirToast airToast) {
        // Example: with five rows shown, the new toast replaces the first non-Close row, or the
        // first row if all five are Close.
        if (mAdapter.getItemCount() < AIR_TOAST_SIZE) {
            mAdapter.add(airToast);
        } else {
            mAdapter.removeMostPosibilityAndAdd(airToast);
        }
        if (airToast.getIconType() != AirToast.IconType.Close) {
            Message message = new Message();
            message.what = AirToastHandler.KEY_REMOVE_AIR_TOAST;
            message.arg1 = airToast.getId();
            mHandler.sendMessageDelayed(message, REMOVE_DELAY);
        }
    }

    /**
     * Appends first and then removes, and unlike add it does not check AIR_TOAST_SIZE.
     * Auto-removal is scheduled the same way as in add.
     */
    public void addAndRemove(AirToast addAirToast, AirToast removeAirToast) {
        mAdapter.add(addAirToast);
        mAdapter.remove(removeAirToast);
        if (addAirToast.getIconType() != AirToast.IconType.Close) {
            Message message = new Message();
            message.what = AirToastHandler.KEY_REMOVE_AIR_TOAST;
            message.arg1 = addAirToast.getId();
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
        public static final int KEY_REMOVE_AIR_TOAST = 101;

        /**
         * Held weakly so pending delayed messages do not keep the adapter alive. If the adapter
         * has been collected, the message is dropped; if the toast is already gone, remove(int)
         * finds no match.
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
                default:
                    break;
            }
        }
    }
}
