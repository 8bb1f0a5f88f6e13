package com.luck.picture.lib.engine;

import android.content.Context;

/** Stand-in for the PictureSelector 2.x resource cache engine. */
public interface CacheResourcesEngine {
    /** Path of a local (cached) file for url, or null when there is none. */
    String onCachePath(Context context, String url);
}
