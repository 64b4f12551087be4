/*
 * Checks that once the window loses focus while playing, a notification with id 1000 shows "artist
 * - title" as its text and 6 Seconds as its title, and that its content intent opens MainActivity.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Test
	public void inTheBackgroundTheStreamTitleShowsInANotificationThatReopensTheApp() {
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		App.pass(1000);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing earlier notifications makes sure the one found was posted after focus was lost.
		manager.cancelAll();
		App.controller.windowFocusChanged(false);
		// The expected text is built from the views as they show now, so the song must stay the
		// same during the wait.
		String song = App.text(activity, R.id.artistView) + " - " + App.text(activity, R.id.titleView);
		assertTrue(App.waitFor(3000, () -> shadowOf(manager).getNotification(1000) != null
				&& song.equals(shadowOf(manager).getNotification(1000).extras.getCharSequence(Notification.EXTRA_TEXT).toString())));
		Notification notification = shadowOf(manager).getNotification(1000);
		assertEquals("6 Seconds", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
