package com.norvonor.dialog;

import android.content.DialogInterface;

class ShareDialogDismissListener implements DialogInterface.OnDismissListener {
    final ShareDialog owner;

    ShareDialogDismissListener(ShareDialog sharedialog) {
        owner = sharedialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.dismiss();
    }
}
