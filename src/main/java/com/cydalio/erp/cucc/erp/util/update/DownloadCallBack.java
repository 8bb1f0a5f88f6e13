/*
 * Callbacks for one file download: percentage progress, completion and an error message.
 */
package com.cydalio.erp.cucc.erp.util.update;

public interface DownloadCallBack {
    void onCompleted();
    void onError(String error);
    void onProgress(int progress);
}
