// Stand-in for the NetEase IM SDK: kinds of cached file, one cache folder each.
package com.netease.nimlib.sdk.misc;

public enum DirCacheFileType {
    AUDIO, THUMB, IMAGE, VIDEO, OTHER
}
