/*
 * Holds three typefaces loaded from font assets and applies them to text views and paints. init
 * must run first, as the log message expects. Until then, every setter only writes a verbose log
 * and leaves the view unchanged, and the getters return null.
 */
package com.norvonor.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {
	
	private static Typeface sitkaTypeface;
	private static Typeface hiraginoTypeface; 
	private static Typeface hiraginoBoldTypeface; 

	/**
	 * Calling this again replaces the stored typefaces; views already set keep the earlier
	 * objects.
	 */
	public static void init(Context context) {
		AssetManager mgr = context.getAssets();//得到AssetManager
		
		sitkaTypeface = Typeface.createFromAsset(mgr, "fonts/SitkaZ.ttf");
		hiraginoTypeface = Typeface.createFromAsset(mgr, "fonts/HiraginoSans.ttf");//根据路径得到Typeface
		hiraginoBoldTypeface = Typeface.createFromAsset(mgr, "fonts/HiraginoSans-Bold.ttf");//根据路径得到Typeface
	}
	
	public static void setSitkaFont(TextView tv) {
		if(sitkaTypeface == null) {
			LogUtils.logVerbose("FontUtils", "FontUtils no initialization in the Application!!");
			return;
		}
		
		tv.setTypeface(sitkaTypeface);
	}

	public static void setHiraginoFont(TextView tv) {
		if(hiraginoTypeface == null) {
			LogUtils.logVerbose("FontUtils", "FontUtils no initialization in the Application!!");
			return;
		}
		
		tv.setTypeface(hiraginoTypeface); 
	}
	
	public static void setHiraginoBoldFont(TextView tv) {
		if(hiraginoBoldTypeface == null) {
			LogUtils.logVerbose("FontUtils", "FontUtils no initialization in the Application!!");
			return;
		}
		
		tv.setTypeface(hiraginoBoldTypeface);
	}

	/**
	 * Uses the regular typeface, so text drawn on a canvas with this paint matches text views
	 * given setHiraginoFont.
	 */
	public static void setPaintFont(Paint paint) {
		if(hiraginoTypeface == null) {
			LogUtils.logVerbose("FontUtils", "FontUtils no initialization in the Application!!");
			return;
		}
		
		paint.setTypeface(hiraginoTypeface);
	}
	
	/**
	 * @return the sitkaTypeface
	 */
	public static Typeface getSitkaTypeface() {
		return sitkaTypeface;
	}

	/**
	 * @return the hiraginoTypeface
	 */
	public static Typeface getHiraginoTypeface() {
		return hiraginoTypeface;
	}
	
	/**
	 * @return the hiraginoBoldTypeface
	 */
	public static Typeface getHiraginoBoldTypeface() {
		return hiraginoBoldTypeface;
	}
}
