package com.norvonor.dialog;

import android.content.DialogInterface;

class LoadingDismissListener implements DialogInterface.OnDismissListener {
    final LoadingDialog owner;

    LoadingDismissListener(LoadingDialog loadingdialog) {
        owner = loadingdialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.dismiss();
    }
}
