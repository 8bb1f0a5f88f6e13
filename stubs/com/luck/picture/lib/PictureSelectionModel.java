package com.luck.picture.lib;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.engine.CacheResourcesEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

/**
 * Stand-in for the PictureSelector 2.x settings chain. The settings are kept; the gallery is the
 * system picker (see PictureResultFragment), which picks one image.
 */
public class PictureSelectionModel {

    /**
     * Every setting below is only stored and forResult reads none of them, so crop, compression,
     * camera entry, multi-selection, minimum count, orientation and the engines have no effect
     * here, while the library applies them in its own picker.
     */
    private final Activity activity;
    private final int chooseMode;
    private int requestedOrientation;
    private ImageEngine imageEngine;
    private CacheResourcesEngine cacheResourcesEngine;
    private boolean useCustomCamera;
    private int minSelectNum;
    private boolean originalImageControl;
    private boolean weChatStyle;
    private int selectionMode;
    private String cameraFileName;
    private boolean camera;
    private boolean enableCrop;
    private boolean compress;

    PictureSelectionModel(Activity activity, int chooseMode) {
        this.activity = activity;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel setRequestedOrientation(int requestedOrientation) {
        this.requestedOrientation = requestedOrientation;
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public PictureSelectionModel isUseCustomCamera(boolean useCustomCamera) {
        this.useCustomCamera = useCustomCamera;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel isOriginalImageControl(boolean originalImageControl) {
        this.originalImageControl = originalImageControl;
        return this;
    }

    public PictureSelectionModel isWeChatStyle(boolean weChatStyle) {
        this.weChatStyle = weChatStyle;
        return this;
    }

    /** 1 single, 2 multiple. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel cameraFileName(String cameraFileName) {
        this.cameraFileName = cameraFileName;
        return this;
    }

    public PictureSelectionModel loadCacheResourcesCallback(CacheResourcesEngine cacheResourcesEngine) {
        this.cacheResourcesEngine = cacheResourcesEngine;
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /** Opens the system picker; the listener gets the picked image or a cancel. */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            listener.onCancel();
            return;
        }
        PictureResultFragment fragment = new PictureResultFragment();
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, PictureResultFragment.TAG)
                .commitNowAllowingStateLoss();
    }
}
