/*
 * Item decoration that converts dp to pixels once, at creation. It gives every item the same side
 * and top inset, plus a bottom inset on the last item only.
 */
package com.cydalio.erp.cucc.erp.widget.itemdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表行间距：左右留 horizontal dp，每行上方留 vertical dp（末行下方也留）
 */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalPx;
    private final int verticalPx;

    private DefaultItemDecoration(int horizontalPx, int verticalPx) {
        this.horizontalPx = horizontalPx;
        this.verticalPx = verticalPx;
    }

    public static DefaultItemDecoration create(Context context, int horizontalDp, int verticalDp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels; for example 12 dp at density 2.75 is 33 px.
        return new DefaultItemDecoration(Math.round(horizontalDp * density), Math.round(verticalDp * density));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items being removed report NO_POSITION and get no bottom inset. The count comes from
        // State so that it matches the layout pass in progress.
        boolean last = position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1;
        outRect.set(horizontalPx, verticalPx, horizontalPx, last ? verticalPx : 0);
    }
}
