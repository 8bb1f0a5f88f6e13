// Stand-in for the NetEase UIKit: a RecyclerView row holder with cached view look-ups; it carries
// the row binder (RecyclerViewHolder) made for its view type.
package com.netease.nim.uikit.common.ui.recyclerview.holder;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private RecyclerViewHolder binder;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public RecyclerViewHolder getBinder() {
        return binder;
    }

    public void setBinder(RecyclerViewHolder binder) {
        this.binder = binder;
    }
}
