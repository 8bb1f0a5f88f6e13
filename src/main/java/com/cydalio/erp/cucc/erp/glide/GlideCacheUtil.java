/*
 * Shared singleton that clears Glide's memory and disk caches from any calling thread and sums the
 * byte size of a file tree recursively.
 */
package com.cydalio.erp.cucc.erp.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Glide 缓存工具：清除内存与磁盘缓存，统计缓存目录大小
 */
public class GlideCacheUtil {
    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 内存缓存须在主线程清除，磁盘缓存须在后台线程清除
     */
    public void clearImageCache(Context context) {
        // The posted and threaded work captures only the application context, not the context that
        // was passed in.
        Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Glide.get(appContext).clearMemory());
        }
        // A new thread is started on each call and is not awaited, so the disk cache may still
        // exist when this method returns.
        new Thread(() -> Glide.get(appContext).clearDiskCache(), "GlideCacheClear").start();
    }

    /**
     * 文件或目录（含子目录）的字节数
     */
    public long getFolderSize(File file) {
        // A null or missing path counts as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when a directory cannot be listed; that case is treated as empty
        // instead of failing.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
