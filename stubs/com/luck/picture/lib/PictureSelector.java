package com.luck.picture.lib;

import android.app.Activity;

/** Stand-in for the PictureSelector 2.x entry point. */
public final class PictureSelector {

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** chooseMode: PictureMimeType.ofImage(). */
    public PictureSelectionModel openGallery(int chooseMode) {
        // The picker shows images whatever chooseMode is.
        return new PictureSelectionModel(activity, chooseMode);
    }
}
