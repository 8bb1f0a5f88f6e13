package com.luck.picture.lib.entity;

/**
 * Stand-in for the PictureSelector 2.x picked media: a copy of the picked file in the app's
 * cache (path and Android-Q path are that copy), with its size and dimensions. This stand-in
 * neither compresses nor crops, and the original-image switch is never on.
 */
public class LocalMedia {

    private final String path;
    private final long size;
    private final int width;
    private final int height;

    public LocalMedia(String path, long size, int width, int height) {
        this.path = path;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public String getAndroidQToPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isOriginal() {
        return false;
    }

    public String getOriginalPath() {
        return null;
    }
}
