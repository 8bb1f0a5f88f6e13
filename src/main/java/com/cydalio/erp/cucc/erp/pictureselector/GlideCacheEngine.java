/*
 * Singleton that answers the picture selector's request for a local file path: Glide downloads the
 * URL, or reuses its cached original, and the call blocks until the file is ready.
 */
package com.cydalio.erp.cucc.erp.pictureselector;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.CacheResourcesEngine;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import java.io.File;

/**
 * 图片选择器的缓存引擎：通过 Glide 取得 url 对应的本地缓存文件（须在后台线程调用）
 */
public class GlideCacheEngine implements CacheResourcesEngine {
    private static final GlideCacheEngine INSTANCE = new GlideCacheEngine();

    public static GlideCacheEngine getInstance() {
        return INSTANCE;
    }

    @Override
    public String onCachePath(Context context, String url) {
        try {
            // submit().get() blocks the calling thread until the download completes, which is why
            // it must not run on the main thread.
            File file = Glide.with(context.getApplicationContext()).downloadOnly().load(url).submit().get();
            return file != null ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            AbsNimLog.e("GlideCacheEngine", "onCachePath: ", e);
            return null;
        }
    }
}
