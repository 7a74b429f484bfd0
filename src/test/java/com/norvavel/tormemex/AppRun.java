/*
 * Base for the job tests. Before every test it starts the backend server, resets it and clears
 * leftover animations. It also gives the subclasses helpers that pump the main looper, start
 * activities from intents, pop started intents, read the latest toast and collect visible texts.
 * waitFor and idleFor are the two ways to let time pass: the first polls in real time for answers
 * from worker threads, the second moves the looper clock for timers and animations.
 */
package com.norvavel.tormemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the job tests: the backend replacement runs, screens start through intents as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start();
		// reset runs on every test, so each one starts from the server's reset state whatever the
		// previous test stored.
		server.reset();
		// Animations a former test left running would keep nineoldandroids from starting new frames.
		ValueAnimator.clearAllAnimations();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from worker threads). */
	public static void waitFor(BooleanSupplier condition) {
		// A real-time limit of 10 seconds; the looper clock is not moved here.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs only the main-looper tasks already due, including callbacks that worker threads
			// posted since the last round.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// A short real sleep gives worker threads time to finish HTTP calls and post their
				// results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idleFor(long millis) {
		// Moves the looper clock forward, so delayed posts such as countdown ticks and animation
		// frames run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The intent of the activity started last, or null; taking it removes it. */
	public static Intent nextStarted() {
		// Each call pops one intent, so a second call sees the one started before it, or null when
		// none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Visible texts of a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		// A view that is not VISIBLE hides its whole subtree, INVISIBLE included.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// TextViews with empty text are skipped, so blank labels do not count.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Children are walked depth-first in child order, giving texts in layout-tree order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
