/*
 * Keeps one process-wide loading dialog, a 100 by 100 dp window inflated from a layout, and lets
 * callers show and close it. show builds the Dialog lazily and rebuilds it when the calling
 * context is not the activity that owns the current one. A LoadingDismissListener sends every
 * close, including a user cancel, back to dismiss, which drops the stored reference. The context
 * given to show must be an Activity, since it is cast to one.
 */
package com.norvonor.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.tormemex.caikuai.R;
import com.norvonor.util.DensityUtils;

public class LoadingDialog {

	/**
	 * Null whenever no dialog is built; dismiss and a failing isShowing both reset it, so the next
	 * show inflates a fresh one.
	 */
	private Dialog dialog = null;
	
	private LoadingDialog() {
	}
	
	private static LoadingDialog instance = null;
	
	public static LoadingDialog getInstance() {
		if(instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}
	
	public void dismiss() {
		try {
			if(dialog != null && isShowing()) {
				dialog.dismiss();
			}
		}
		catch(Exception e) {
		}
		dialog = null;
	}
	
	public boolean isShowing() {
		try {
			return dialog.isShowing();
		} catch (Exception e) {
			dialog = null;
		}
		return false;
	}

	@SuppressLint("InflateParams")
	public void show(Context context) {
		// 对话框属于建它的页面: 换了页面(如旋转后重建)就关掉旧的, 为这个页面重新建
		if (dialog != null && dialog.getOwnerActivity() != context) {
			// Detached first so that closing the old dialog does not call back into dismiss
			// through LoadingDismissListener.
			dialog.setOnDismissListener(null);
			dismiss();
		}
		if (dialog == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.dlg_loading, null);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
			
			dialog = new Dialog(context, R.style.loading_dialog);
			dialog.setOwnerActivity((Activity) context);
			dialog.setContentView(view);
			dialog.getWindow().setWindowAnimations(R.style.anim_dialog);
			dialog.getWindow().setLayout(DensityUtils.dpToPx(context, 100), DensityUtils.dpToPx(context, 100));
			dialog.setCancelable(true); 
			dialog.setOnDismissListener(new LoadingDismissListener(this));
		}
		
		try {
			dialog.show();
		} catch(Exception e) {
		}
	}
}
