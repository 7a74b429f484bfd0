/*
 * Routes every close of the share dialog, including a back-press cancel, to ShareDialog.dismiss so
 * its dialog field is reset.
 */
package com.norvonor.dialog;

import android.content.DialogInterface;

class ShareDialogDismissListener implements DialogInterface.OnDismissListener {
    final ShareDialog shareDialog;

    ShareDialogDismissListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        shareDialog.dismiss();
    }
}
