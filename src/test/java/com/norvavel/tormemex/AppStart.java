/*
 * Starts the app as the launcher would: it resolves the package's launch intent, starts that
 * activity and prints its texts. It then advances 5.3 seconds of looper time so the first screen
 * starts the next one, launches that, and waits for its content from the server. Finally it draws
 * the screen's decor view into a bitmap and saves it as PNG. Native graphics mode makes the
 * drawing produce real pixels.
 */
package com.norvavel.tormemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the backend replacement, then IApp and the launcher activity of the manifest's
 * MAIN/LAUNCHER intent, run on to MainActivity; prints each screen's visible texts and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppRun {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = launch(intent);
		System.out.println(splash.getClass().getSimpleName() + ": " + texts(splash.getWindow().getDecorView()));
		// Looper time only; the timed start of the next screen runs within it without real
		// waiting.
		idleFor(5300);
		Activity main = launch(nextStarted());
		View screen = main.getWindow().getDecorView();
		// Polls until the decor view shows more than 12 visible texts, as server answers fill the
		// screen.
		waitFor(() -> texts(screen).size() > 12);
		System.out.println(main.getClass().getSimpleName() + ": " + texts(screen));
		// The bitmap takes the decor view's laid-out size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Relative to the working directory the test runs in.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen: " + png.getAbsolutePath());
	}
}
