// Stand-in for the NetEase IM SDK: sizes and clears the IM file cache, one folder per type under
// <app cache dir>/nim/<type>. startTime/endTime bound the files' modification time; 0 means unbounded.
package com.netease.nimlib.sdk.misc;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MiscService {
    public static File getDir(DirCacheFileType type) {
        return new File(NIMClient.getContext().getCacheDir(), "nim/" + type.name().toLowerCase(Locale.ROOT));
    }

    public InvocationFuture<Long> getSizeOfDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        long size = 0;
        for (DirCacheFileType type : types) size += walk(getDir(type), startTime, endTime, false);
        return NimFuture.success(size);
    }

    public InvocationFuture<Void> clearDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        for (DirCacheFileType type : types) walk(getDir(type), startTime, endTime, true);
        return NimFuture.success(null);
    }

    /** Total size of the files in range under dir, deleting them when asked. */
    private static long walk(File dir, long start, long end, boolean delete) {
        File[] files = dir.listFiles();
        if (files == null) return 0;
        long size = 0;
        for (File f : files) {
            if (f.isDirectory()) {
                size += walk(f, start, end, delete);
            } else if ((start <= 0 || f.lastModified() >= start) && (end <= 0 || f.lastModified() <= end)) {
                size += f.length();
                if (delete) f.delete();
            }
        }
        return size;
    }
}
