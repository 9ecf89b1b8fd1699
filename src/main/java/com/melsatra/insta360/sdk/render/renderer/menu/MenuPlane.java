/*
 * Tracks the gaze state of one menu item. Repeated foucs calls move it from UNFOUCS to ONFOUCS at
 * once, then to SELECTED after 2000 ms of continued focus, and then fire onReselected every
 * further 2000 ms. unfoucs returns it to UNFOUCS and reports lost focus or unselection, depending
 * on the prior state. Listeners are optional, and release drops both of them.
 */
package com.melsatra.insta360.sdk.render.renderer.menu;

import android.util.Log;

import org.rajawali3d.materials.Material;
import org.rajawali3d.primitives.b;

public class MenuPlane extends b {
    enum STATE {
        UNFOUCS,    // 没有聚焦
        ONFOUCS,    // 已经聚焦
        SELECTED    // 已经被选择
    }
    private OnSelectedLinstener mSelectedLinstener; // 选择监听器
    private OnFoucsLinstener mFoucsLinstener;       // 聚焦监听器
    private STATE mState = STATE.UNFOUCS;
    /**
     * Wall-clock milliseconds at which focus began or the last selection event fired.
     */
    private double mStartFoucsTime = 0;
    /**
     * Dwell time in milliseconds used for both selection and reselection.
     */
    private static final double sFoucsTime = 2000;
    protected String mOwnerIdentity;

    public MenuPlane(String identity, float width, float height, double x, double y, double z, int color) {
        // Width and height go to the superclass along with two fixed values of 10.
        super(width, height, 10, 10);
        mOwnerIdentity = identity;
        // Material named by the owner identity.
        setMaterial(new Material(mOwnerIdentity));
        setColor(color);
        setPosition(x, y, z);
    }

    public void release() {
        mSelectedLinstener = null;
        mFoucsLinstener = null;
    }

    public void foucs() {
        if (mState == STATE.UNFOUCS) {
            mState = STATE.ONFOUCS;
            mStartFoucsTime = System.currentTimeMillis();
            if (mFoucsLinstener != null) {
                Log.i("MenuPlane", "foucs");
                mFoucsLinstener.onFoucs(MenuPlane.this);
            }
        } else if (mState == STATE.ONFOUCS) {
            // For example, focus starting at t stays ONFOUCS through t+1999 and becomes SELECTED
            // on the first foucs call at or after t+2000.
            if (System.currentTimeMillis() - mStartFoucsTime >= sFoucsTime) {
                mState = STATE.SELECTED;
                // Restarting the timer spaces the first reselect 2000 ms after selection.
                mStartFoucsTime = System.currentTimeMillis();
                if (mSelectedLinstener != null) {
                    Log.i("MenuPlane", "onSelected");
                    mSelectedLinstener.onSelected(MenuPlane.this);
                }
            }
        } else if (mState == STATE.SELECTED) {
            if (System.currentTimeMillis() - mStartFoucsTime >= sFoucsTime) {
                // Each reselect restarts the timer, so reselects repeat every 2000 ms while focus
                // holds.
                mStartFoucsTime = System.currentTimeMillis();
                if (mSelectedLinstener != null) {
                    Log.i("MenuPlane", "onReselected");
                    mSelectedLinstener.onReselected(MenuPlane.this);
                }
            }
        }
    }

    public void unfoucs() {
        // Calling this while already UNFOUCS changes nothing and notifies nobody.
        if (mState == STATE.ONFOUCS) {
            mState = STATE.UNFOUCS;
            if (mFoucsLinstener != null) {
                Log.i("MenuPlane", "onLostFoucs");
                mFoucsLinstener.onLostFoucs(MenuPlane.this);
            }
        } else if (mState == STATE.SELECTED) {
            mState = STATE.UNFOUCS;
            if (mSelectedLinstener != null) {
                Log.i("MenuPlane", "onUnselected");
                mSelectedLinstener.onUnselected(MenuPlane.this);
            }
        }
    }

    public void setOnSelectedLinstener(OnSelectedLinstener l) {
        mSelectedLinstener = l;
    }

    public void setOnFoucsLinstener(OnFoucsLinstener l) {
        mFoucsLinstener = l;
    }
}
