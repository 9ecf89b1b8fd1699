/*
 * An item touch listener that passes every touch of a RecyclerView to a GestureDetector, built
 * lazily for the list it first sees. A single tap or long press over a child row calls onItemClick
 * or onItemLongClick with the list's adapter and the row's adapter position. It only watches the
 * touches and never intercepts them, so the rows and the list still handle them as usual.
 * Subclasses supply all four abstract callbacks.
 */
package com.melsatra.insta360.nim.uikit.common.ui.recyclerview.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a list's rows into item clicks on its adapter.
 */
public abstract class SimpleClickListener<T extends RecyclerView.Adapter> implements RecyclerView.OnItemTouchListener {

    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;

    public abstract void onItemClick(T adapter, View view, int position);

    public abstract void onItemLongClick(T adapter, View view, int position);

    public abstract void onItemChildClick(T adapter, View view, int position);

    public abstract void onItemChildLongClick(T adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector's callbacks read mRecyclerView, so the detector is rebuilt whenever the
        // listener is attached to a different list.
        if (mRecyclerView != rv) {
            mRecyclerView = rv;
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // getChildAdapterPosition can give RecyclerView.NO_POSITION (-1) for a row
                        // whose adapter position is unknown; it is passed on as is.
                        onItemClick(adapter(), child, mRecyclerView.getChildAdapterPosition(child));
                    }
                    // Reports whether a row was hit; this does not change interception, which is
                    // always refused below.
                    return child != null;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        onItemLongClick(adapter(), child, mRecyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }
        mGestureDetector.onTouchEvent(e);
        // Returning false leaves every event with the list and its rows, so onTouchEvent here is
        // never reached with a claimed gesture.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @SuppressWarnings("unchecked")
    private T adapter() {
        // Unchecked: the adapter attached to the list is taken to be a T.
        return (T) mRecyclerView.getAdapter();
    }
}
