// Stand-in for the NetEase UIKit: binds one kind of item to a row. Subclasses need a public
// constructor taking the adapter; BaseMultiItemQuickAdapter makes one per row by reflection.
package com.netease.nim.uikit.common.ui.recyclerview.holder;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewHolder<A extends RecyclerView.Adapter, V extends BaseViewHolder, K> {
    private final A adapter;

    public RecyclerViewHolder(A adapter) {
        this.adapter = adapter;
    }

    public A getAdapter() {
        return adapter;
    }

    public abstract void convert(V holder, K data, int position);
}
