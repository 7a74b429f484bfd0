/*
 * Reads from the app's bundled assets: one method decodes an image file onto a view, and the other
 * lists the entries of a folder in sorted order.
 */
package com.norvonor.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetsUtils {

	public static void setImageFromAssets(Context context, View view, String imageFilePath) {

		try {
			InputStream inputStream = context.getAssets().open(imageFilePath);

			// An ImageView gets the bitmap as its image content; any other view gets it as its
			// background.
			if (view instanceof ImageView)
				((ImageView) view).setImageBitmap(BitmapFactory.decodeStream(inputStream));
			else
				view.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeStream(inputStream)));
			inputStream.close();
		} catch (IOException e) {
			Log.w("AssetsUtils", "viewSetImage(): " + e.getMessage().toString());
		}
	}

	public static List<String> listFileNames(Context context, String path) {
		List<String> fileNames = null;

		try {
			String[] fileNamesArray = context.getAssets().list(path);

			fileNames = new ArrayList<String>();
			for (String tmp : fileNamesArray) {
				fileNames.add(tmp);
			}

			// Sorted in String's natural order, so b10 comes before b2.
			Collections.sort(fileNames);
		} catch (IOException e) {
			Log.w("AssetsUtils", "getFileNamesInPath(): " + e.getMessage().toString());
			// Null, not an empty list, signals a failed listing; an empty folder gives an empty
			// list.
			fileNames = null;
		}

		return fileNames;
	}
}
