/*
 * Drives the app from its launcher intent through the splash screen to the main screen. It checks
 * that the splash hands off to MainActivity after its delay and finishes itself on the way.
 */
package com.norvavel.tormemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppRun {

	/** The start: the launcher intent brings up the splash, which runs on to MainActivity. */
	@Test
	public void launcherShowsSplashThenMain() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = launch(launcher);
		assertTrue(splash instanceof Welcome2Activity);
		assertTrue(texts(splash.getWindow().getDecorView()).contains("猫米会计 APP"));
		// 5300 ms of idle time lets the splash's delayed hand-off run; a shorter wait would leave
		// no started intent for the next assertion.
		idleFor(5300);
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainActivity main = launch(next);
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("会计实务"));
	}
}
