package com.luck.picture.lib.config;

/** Stand-in for the PictureSelector 2.x media kinds. */
public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }
}
