package com.king.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the ZXingLite 1.x viewfinder overlay: a plain View. */
public class ViewfinderView extends View {

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
