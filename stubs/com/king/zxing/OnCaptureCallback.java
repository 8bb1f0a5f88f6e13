package com.king.zxing;

/** Stand-in for the ZXingLite 1.x scan callback. */
public interface OnCaptureCallback {
    /**
     * @return true when the callback has handled the result itself; false lets the helper go on
     * (finish the activity with the result unless scanning is continuous)
     */
    boolean onResultCallback(String result);
}
