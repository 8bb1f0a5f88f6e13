package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the PictureSelector 2.x image loading engine. */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
