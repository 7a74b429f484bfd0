/*
 * Converts dp to pixels using the display density and drops any fraction, so 100 dp at density 1.5
 * is 150 px.
 */
package com.norvonor.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
	public static int dpToPx(Context context, float dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
