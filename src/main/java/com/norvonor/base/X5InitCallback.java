/*
 * Callback for X5 kernel initialization that keeps a reference to the app but does nothing on
 * either event.
 */
package com.norvonor.base;

import com.tencent.smtt.sdk.QbSdk;

class X5InitCallback implements QbSdk.PreInitCallback {
    final IApp app;

    X5InitCallback(IApp app) {
        this.app = app;
    }

    @Override
    public void onViewInitFinished(boolean isLoaded) {
    }

    @Override
    public void onCoreInitFinished() {
    }
}
