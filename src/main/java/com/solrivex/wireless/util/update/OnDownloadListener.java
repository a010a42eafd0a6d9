package com.solrivex.wireless.util.update;

/**
 * 下载回调接口
 */
public interface OnDownloadListener {

    /**
     * 回调函数，用于下载过程中的状态通知
     *
     * @param result 下载状态码，2 表示取消下载或下载失败
     */
    void onDownloadEvent(int result);

}
