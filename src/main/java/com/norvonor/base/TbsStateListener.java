/*
 * Listener for the X5 kernel's download progress, download finish and install finish; each
 * callback only writes its integer to the debug log under the "IApp" tag.
 */
package com.norvonor.base;

import com.norvonor.util.LogUtils;
import com.tencent.smtt.sdk.TbsListener;

/**
 * X5内核下载、安装状态的监听，只记录日志
 */
class TbsStateListener implements TbsListener {
    final IApp app;

    TbsStateListener(IApp app) {
        this.app = app;
    }

    @Override
    public void onDownloadFinish(int i) {
        LogUtils.logDebug("IApp", "onDownloadFinish:" + i);
    }

    @Override
    public void onInstallFinish(int i) {
        LogUtils.logDebug("IApp", "onInstallFinish:" + i);
    }

    @Override
    public void onDownloadProgress(int i) {
        LogUtils.logDebug("IApp", "onDownloadProgress:" + i);
    }
}
