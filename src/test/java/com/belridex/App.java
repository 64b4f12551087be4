package com.belridex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives MainActivity as a user would: launched as a device does it, touched on its real views,
 * with real time passing (the app's AsyncTasks run on real threads) while the main looper runs.
 */
class App {

	static ActivityController<MainActivity> controller;

	static MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		return controller.get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// A tap on the search field; Robolectric's activity learns of the focus only when told.
	static void tapSearchField(MainActivity activity) {
		activity.findViewById(R.id.searchText).performClick();
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
	}

	// The texts a view and its children show, in order.
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	// Lets up to ms of real time pass, the main looper keeping step, until check holds.
	static boolean waitFor(long ms, BooleanSupplier check) {
		for (long waited = 0; waited < ms; waited += 50) {
			if (check.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return check.getAsBoolean();
	}

	// A fling left on the main view; true once another station shows and plays.
	static boolean next(MainActivity activity) {
		String before = text(activity, R.id.callsignView);
		swipe(activity.findViewById(R.id.layout_main), 250, 200, 40, 210);
		return waitFor(20000, () -> !text(activity, R.id.callsignView).equals(before)
				&& text(activity, R.id.callsignView).startsWith("On: ") && MainActivity.playerStatus == 1);
	}

	static void pass(long ms) {
		waitFor(ms, () -> false);
	}

	// A finger from (x1, y1) to (x2, y2) in 100 ms; the same point twice is a tap.
	static void swipe(View view, float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
