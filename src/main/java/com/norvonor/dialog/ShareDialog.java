/*
 * Keeps one process-wide share sheet, a 280 by 220 dp dialog with six text buttons, and hands the
 * tapped choice to a ShareListener set by the caller. show builds the dialog lazily and rebuilds
 * it for a new owning activity, in the same way as LoadingDialog. Every close goes through
 * ShareDialogDismissListener back to dismiss, so the field is cleared. onClick closes the dialog
 * first and then calls the listener method that matches the tapped view id. show must receive an
 * Activity.
 */
package com.norvonor.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormemex.caikuai.R;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FontUtils;

public class ShareDialog implements View.OnClickListener {

	private Dialog dialog = null;
	
	private ShareDialog() {
	}
	
	private static ShareDialog instance = null;
	
	public static ShareDialog getInstance() {
		if(instance == null) {
			instance = new ShareDialog();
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
			// Throws when dialog is null; the catch turns that into false and resets the field, so
			// this may be called before any show.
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
			// Detaching the listener first keeps the old dialog's close from calling back into
			// dismiss.
			dialog.setOnDismissListener(null);
			dismiss();
		}
		if (dialog == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.dlg_share, null);
			TextView tvWechatFriend = (TextView) view.findViewById(R.id.tvWechatFriend);
			TextView tvWechatMoments = (TextView) view.findViewById(R.id.tvWechatMoments);
			TextView tvSinaWeibo = (TextView) view.findViewById(R.id.tvSinaWeibo);
			TextView tvQQFriend = (TextView) view.findViewById(R.id.tvQQFriend);
			TextView tvQQZone = (TextView) view.findViewById(R.id.tvQQZone);
			TextView tvCopyUrl = (TextView) view.findViewById(R.id.tvCopyUrl);

			// Takes effect only after FontUtils.init has run; before that the buttons keep their
			// default typeface.
			FontUtils.setHiraginoFont(tvWechatFriend);
			FontUtils.setHiraginoFont(tvWechatMoments);
			FontUtils.setHiraginoFont(tvSinaWeibo);
			FontUtils.setHiraginoFont(tvQQFriend);
			FontUtils.setHiraginoFont(tvQQZone);
			FontUtils.setHiraginoFont(tvCopyUrl);

			// This one instance handles all six taps, and onClick tells them apart by view id.
			tvWechatFriend.setOnClickListener(this);
			tvWechatMoments.setOnClickListener(this);
			tvSinaWeibo.setOnClickListener(this);
			tvQQFriend.setOnClickListener(this);
			tvQQZone.setOnClickListener(this);
			tvCopyUrl.setOnClickListener(this);
			
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
			
			dialog = new Dialog(context, R.style.Theme_dialog);
			dialog.setOwnerActivity((Activity) context);
			dialog.setContentView(view);
			dialog.getWindow().setWindowAnimations(R.style.anim_dialog);
			dialog.getWindow().setLayout(DensityUtils.dpToPx(context, 280), DensityUtils.dpToPx(context, 220));
			dialog.setCancelable(true); 
			dialog.setOnDismissListener(new ShareDialogDismissListener(this));
		}
		
		try {
			dialog.show();
		} catch(Exception e) {
		}
	}
	
    /**
     * Shared by every caller, since the instance is a singleton; each setShareListener call
     * replaces the previous listener. With none set, a tap only closes the dialog.
     */
    private ShareListener shareListener;  
    
    public void setShareListener(ShareListener shareListener){
        this.shareListener = shareListener;  
    }  
	
	public interface ShareListener {
        public void shareWechat();  
        
        public void shareWechatMoments();  
        
        public void shareWeibo();  
        
        public void shareQQ(); 
        
        public void shareQzone(); 
        
        public void copyUrl(); 
    }

	@Override
	public void onClick(View v) {
        // Closing before the switch means the field is already null when the listener runs, so a
        // listener that calls show again gets a newly built dialog.
        dismiss();  
		switch(v.getId()){  
        case R.id.tvWechatFriend:
			if (shareListener!=null) shareListener.shareWechat();
        	break;  

        case R.id.tvWechatMoments:
			if (shareListener!=null) shareListener.shareWechatMoments();
        	break;  

        case R.id.tvSinaWeibo:
			if (shareListener!=null) shareListener.shareWeibo();
        	break;  

        case R.id.tvQQFriend:
			if (shareListener!=null) shareListener.shareQQ();
        	break;  

        case R.id.tvQQZone:
			if (shareListener!=null) shareListener.shareQzone();
        	break;  

        case R.id.tvCopyUrl:
			if (shareListener!=null) shareListener.copyUrl();
        	break;  

		}  		
	}
}
