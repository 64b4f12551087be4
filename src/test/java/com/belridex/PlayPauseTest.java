/*
 * Checks both ways of pausing and resuming. A tap on the main view shows the pause image while
 * stopped, and the play/pause button flips its label between Play and Pause.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayPauseTest {

	@Test
	public void tapAndButtonStopAndPlayAgain() {
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		View main = activity.findViewById(R.id.layout_main), pause = activity.findViewById(R.id.imageView4);
		App.pass(1500);

		// A swipe that ends where it starts is a tap.
		App.swipe(main, 150, 150, 150, 150);
		assertTrue(App.waitFor(3000, () -> MainActivity.playerStatus == 0));
		assertEquals(View.VISIBLE, pause.getVisibility());
		App.pass(1000);
		App.swipe(main, 150, 150, 150, 150);
		assertTrue(App.waitFor(5000, () -> MainActivity.playerStatus == 1));
		assertEquals(View.INVISIBLE, pause.getVisibility());

		activity.findViewById(R.id.button1).performClick();
		// The label flips at once while the player stops afterwards, so only the status is waited
		// for.
		assertEquals("Play", App.text(activity, R.id.button1));
		assertTrue(App.waitFor(3000, () -> MainActivity.playerStatus == 0));
		App.pass(1000);
		activity.findViewById(R.id.button1).performClick();
		assertEquals("Pause", App.text(activity, R.id.button1));
		assertTrue(App.waitFor(5000, () -> MainActivity.playerStatus == 1));
	}
}
