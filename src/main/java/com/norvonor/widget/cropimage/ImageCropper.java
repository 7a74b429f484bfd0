/*
 * The builder collects the source, output size, file and callback into package-visible fields that
 * CropProxyActivity reads. start() hands the builder over through a static field and launches the
 * proxy, so only one request is pending at a time; a second start before the first result replaces
 * it.
 */
package com.norvonor.widget.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Takes a picture with the camera or picks one from the gallery, centre-crops it to the output
 * size and saves it as JPEG in the output file. The result comes back to the callback on the main
 * thread, through CropProxyActivity, so the calling activity needs no onActivityResult.
 */
public class ImageCropper {

	public enum CropSource { CAMERA, GALLERY }

	public interface CropCallback {
		void onCropComplete(Uri resultUri);

		void onCropCancel();

		void onCropError(Exception e);
	}

	/**
	 * The activity is used only to launch the proxy activity.
	 */
	public static Builder with(Activity activity) {
		return new Builder(activity);
	}

	public static class Builder {
		final Activity activity;
		CropSource source;
		/**
		 * width and height are divisors in the proxy's sample-size and crop calculations, so both
		 * must be above zero.
		 */
		int width;
		int height;
		/**
		 * The camera's temporary file is this path plus ".tmp", so its directory must be writable.
		 */
		File file;
		CropCallback callback;

		Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder source(CropSource source) {
			this.source = source;
			return this;
		}

		/** Cropping is the only mode there is; kept for the callers' chain. */
		public Builder enableCrop() {
			return this;
		}

		public Builder outputSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder outputFile(File file) {
			this.file = file;
			return this;
		}

		public Builder callback(CropCallback callback) {
			this.callback = callback;
			return this;
		}

		public void start() {
			CropProxyActivity.sRequest = this;
			// This is a plain startActivity rather than startActivityForResult; the outcome
			// reaches the caller only through the callback.
			activity.startActivity(new Intent(activity, CropProxyActivity.class));
		}
	}
}
