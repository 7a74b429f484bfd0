/*
 * Builds the app's folder paths from the English name returned by ConfigLoader, and decodes a
 * default header bitmap from a raw resource. The paths are relative, and callers prepend a storage
 * root. Each nested class initialises on first use, so ConfigLoader and IApp must be ready before
 * any of its fields is read.
 */
package com.norvonor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormemex.caikuai.R;
import com.norvonor.base.IApp;
import com.norvonor.theme.ConfigLoader;

import java.io.IOException;
import java.io.InputStream;

public class PathConstants {

    public static final class Paths {

        public static final String cacheDir = "/" + ConfigLoader.getEnName() + "/cache/";
        public static final String imageCacheDir = "/" + ConfigLoader.getEnName() + "/cache/img/";
        public static final String imageDir = "/" + ConfigLoader.getEnName() + "/arch_images/";
        public static final String headPicDir = "/" + ConfigLoader.getEnName() + "/arch_headpic/";
        /**
         * Lies inside the image cache folder, which itself lies inside cacheDir.
         */
        public static final String artDir = imageCacheDir + "art/";
    }

    public static final class AppDirectory {
        public static final String appDir = ConfigLoader.getServer();
    }

    public static final class HeaderIcon {
        public static final Bitmap headerBitmap;//default icon

        static {
            InputStream in = IApp.getInstance().getResources().openRawResource(R.raw.icon_header);
            headerBitmap = BitmapFactory.decodeStream(in);
            // A failed close is ignored, because the bitmap has already been decoded.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
