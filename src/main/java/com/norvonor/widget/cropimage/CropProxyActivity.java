/*
 * Reads the single pending request from the static field, launches a camera capture or gallery
 * pick, and handles the outcome in onActivityResult. There it decodes with downsampling, takes the
 * centred part with the output's aspect ratio, scales it to the exact output size, writes a JPEG
 * and calls exactly one callback method. The activity finishes itself on every path and clears the
 * request once it is handled.
 */
package com.norvonor.widget.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Invisible activity (translucent theme in the manifest) that opens the camera or the gallery for
 * the pending ImageCropper request and crops what comes back.
 */
public class CropProxyActivity extends Activity {

	/** The request start() left; dropped once its result is handled. */
	static ImageCropper.Builder sRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a re-creation the camera or gallery is already open
		if (savedInstanceState != null) {
			return;
		}
		Intent intent;
		// sRequest must already be set at this point; only Builder.start sets it.
		if (sRequest.source == ImageCropper.CropSource.CAMERA) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to the .tmp file rather than the output file, so the output only
			// ever receives the cropped JPEG.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile(sRequest)));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		try {
			// The request code is not checked in onActivityResult, because this activity starts no
			// other request.
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			// no camera or gallery app
			sRequest.callback.onCropError(e);
			sRequest = null;
			finish();
		}
	}

	/** The camera writes its full picture beside the output file. */
	private static File cameraFile(ImageCropper.Builder request) {
		return new File(request.file.getPath() + ".tmp");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ImageCropper.Builder request = sRequest;
		// The request is cleared and the activity finished before any callback runs, so a callback
		// that starts another crop installs a fresh request.
		sRequest = null;
		finish();
		// null when the process was killed while the camera or gallery was open
		if (request == null) {
			return;
		}
		if (resultCode != RESULT_OK) {
			request.callback.onCropCancel();
			return;
		}
		File cameraFile = cameraFile(request);
		try {
			// The gallery returns a content Uri in data, while the camera result is read from the
			// file it was told to write.
			Uri uri = request.source == ImageCropper.CropSource.CAMERA ? Uri.fromFile(cameraFile) : data.getData();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A bounds-only decode returns no bitmap but fills outWidth and outHeight.
			decode(uri, options);
			// a power-of-two sample that still leaves at least the output size
			options.inSampleSize = Math.max(1, Math.min(options.outWidth / request.width, options.outHeight / request.height));
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(uri, options);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// the largest centred part with the output's aspect ratio
			int cropW = Math.min(w, h * request.width / request.height);
			int cropH = Math.min(h, w * request.height / request.width);
			bitmap = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
			// Scaled to exactly the requested size with filtering.
			bitmap = Bitmap.createScaledBitmap(bitmap, request.width, request.height, true);
			FileOutputStream out = new FileOutputStream(request.file);
			// Always JPEG at quality 90, whatever the source format, overwriting the output file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			request.callback.onCropComplete(Uri.fromFile(request.file));
		} catch (Exception e) {
			// Any failure in decoding, cropping or writing, including a null bitmap or missing
			// data, ends here.
			request.callback.onCropError(e);
		}
		// Deleted after both success and failure; for a gallery pick the file normally does not
		// exist and delete just returns false.
		cameraFile.delete();
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is closed even when decoding throws.
			in.close();
		}
	}
}
