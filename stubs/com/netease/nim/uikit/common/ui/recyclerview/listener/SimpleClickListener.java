// Stand-in for the NetEase UIKit: turns taps and long presses on a RecyclerView's rows into
// item clicks with the adapter and the row's position.
package com.netease.nim.uikit.common.ui.recyclerview.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SimpleClickListener<T extends RecyclerView.Adapter> implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;
    private RecyclerView recyclerView;
    private boolean shouldDetectGesture = true;

    public abstract void onItemClick(T adapter, View view, int position);

    public abstract void onItemLongClick(T adapter, View view, int position);

    /**
     * This stub never calls onItemChildClick or onItemChildLongClick, since it only reports taps
     * and long presses on whole rows; the UIKit listener also calls them for taps on the child
     * views a row holder registers for clicks.
     */
    public abstract void onItemChildClick(T adapter, View view, int position);

    public abstract void onItemChildLongClick(T adapter, View view, int position);

    public void setShouldDetectGesture(boolean shouldDetectGesture) {
        this.shouldDetectGesture = shouldDetectGesture;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (detector == null || recyclerView != rv) {
            recyclerView = rv;
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    View child = row(ev);
                    if (child != null) onItemClick(adapter(), child, recyclerView.getChildAdapterPosition(child));
                    return child != null;
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    View child = row(ev);
                    if (child != null) onItemLongClick(adapter(), child, recyclerView.getChildAdapterPosition(child));
                }
            });
        }
        if (shouldDetectGesture) detector.onTouchEvent(e);
        return false;
    }

    /** The row under the event, if it shows an item. */
    private View row(MotionEvent ev) {
        View child = recyclerView.findChildViewUnder(ev.getX(), ev.getY());
        return child != null && recyclerView.getChildAdapterPosition(child) != RecyclerView.NO_POSITION ? child : null;
    }

    @SuppressWarnings("unchecked")
    private T adapter() {
        return (T) recyclerView.getAdapter();
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
