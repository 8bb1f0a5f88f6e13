// Stand-in for the NetEase UIKit: a RecyclerView adapter over a list of items of several view
// types; each type has a row layout and a RecyclerViewHolder class that binds the item to the row.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private List<T> data;
    private final SparseIntArray layouts = new SparseIntArray();
    private final SparseArray<Class<? extends RecyclerViewHolder>> holderClasses = new SparseArray<>();

    /**
     * The recyclerView argument is ignored in this stub, unlike the UIKit adapter, which keeps it.
     */
    public BaseMultiItemQuickAdapter(RecyclerView recyclerView, List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public abstract int getViewType(T item);

    /** A key naming the item (type and id). */
    public abstract String getItemKey(T item);

    public void addItemType(int type, int layoutResId, Class<? extends RecyclerViewHolder> holderClass) {
        layouts.put(type, layoutResId);
        holderClasses.put(type, holderClass);
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void remove(int position) {
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(data.get(position));
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        K holder = (K) new BaseViewHolder(view);
        holder.setBinder(newBinder(holderClasses.get(viewType)));
        return holder;
    }

    private RecyclerViewHolder newBinder(Class<? extends RecyclerViewHolder> holderClass) {
        for (Constructor<?> c : holderClass.getConstructors()) {
            Class<?>[] params = c.getParameterTypes();
            if (params.length == 1 && params[0].isInstance(this)) {
                try {
                    return (RecyclerViewHolder) c.newInstance(this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot make " + holderClass, e);
                }
            }
        }
        throw new IllegalStateException(holderClass + " needs a public constructor taking the adapter");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull K holder, int position) {
        holder.getBinder().convert(holder, data.get(position), position);
    }
}
