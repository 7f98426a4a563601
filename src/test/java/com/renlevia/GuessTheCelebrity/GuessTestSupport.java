/*
 * Helpers shared by the tests and GuessStart: launching the activity, draining the main looper,
 * polling for a condition, and reading toasts and views. controller holds the most recently
 * launched activity, so tests can drive its lifecycle with pause, resume or stop; each launch
 * replaces it.
 */
package com.renlevia.GuessTheCelebrity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launches Guess as a device would and waits out its 4 s splash; shared by the tests and the start. */
public class GuessTestSupport {

	static ActivityController<Guess> controller;

	static Guess launch(Intent intent) {
		// setup runs create, start and resume. The real 4.1 s sleep outlasts the 4 s splash. The
		// wait then ends when the main menu, the puzzle screen or an alert dialog appears.
		controller = Robolectric.buildActivity(Guess.class, intent).setup();
		final Guess guess = controller.get();
		sleep(4100);
		waitFor(() -> guess.findViewById(R.id.mainView) != null || guess.findViewById(R.id.puzzle_main) != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		return guess;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 50 ms for up to 10 s, idling the main looper before each check. On timeout it
	 * returns quietly, so callers must assert the condition afterwards.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			sleep(50);
			idle();
		}
	}

	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Reads the R.id.text view inside the latest toast's view. Returns null when no toast has
		// been shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T view(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
