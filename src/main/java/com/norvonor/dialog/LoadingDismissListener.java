/*
 * Forwards every close of the loading dialog, whether from code or a user cancel, to
 * LoadingDialog.dismiss so its stored reference is cleared.
 */
package com.norvonor.dialog;

import android.content.DialogInterface;

class LoadingDismissListener implements DialogInterface.OnDismissListener {
    final LoadingDialog loadingDialog;

    LoadingDismissListener(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        loadingDialog.dismiss();
    }
}
