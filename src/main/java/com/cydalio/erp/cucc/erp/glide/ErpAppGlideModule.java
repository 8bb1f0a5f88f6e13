/*
 * Configures Glide for the whole app so that its disk cache lives in a named directory under the
 * internal cache directory, at Glide's default size limit.
 */
package com.cydalio.erp.cucc.erp.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 应用的 Glide 配置，Glide 注解处理器据此在本包生成 GlideApp。
 * 磁盘缓存放在 cacheDir 下的 ZLErpImgCacheDir（MyFragment 以此名统计缓存大小）。
 */
@GlideModule
public final class ErpAppGlideModule extends AppGlideModule {
    /**
     * Public so that code measuring the cache can resolve the same directory name.
     */
    public static final String DISK_CACHE_NAME = "ZLErpImgCacheDir";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, DISK_CACHE_NAME,
                DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    /**
     * Returning false means Glide does not read module declarations from the manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
