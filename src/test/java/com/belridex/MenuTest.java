/*
 * Opens the About panel and from it the Terms panel, then opens the hidden panel, and checks what
 * the back key does. Back closes an open panel, and with no panel open it asks whether to exit,
 * where the negative button keeps the activity running.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	MainActivity activity;

	/**
	 * A back press is sent as a key down followed by a key up, as a device sends it.
	 */
	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void menuPanelsAndBack() {
		activity = App.launch();

		shadowOf(activity).clickMenuItem(R.id.action_about);
		assertEquals(View.VISIBLE, visibility(R.id.about_layout));
		assertEquals("About\nversion: 1.0", ((TextView) activity.findViewById(R.id.about_header)).getText().toString());

		activity.findViewById(R.id.termsText).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.terms_layout));
		// Opening the terms hides the about panel, so a single back press later leaves neither
		// panel shown.
		assertEquals(View.INVISIBLE, visibility(R.id.about_layout));
		back();
		assertEquals(View.INVISIBLE, visibility(R.id.terms_layout));

		shadowOf(activity).clickMenuItem(R.id.action_hidden);
		assertEquals(View.VISIBLE, visibility(R.id.hidden_layout));
		back();
		assertEquals(View.INVISIBLE, visibility(R.id.hidden_layout));

		back();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets any posted dismissal run before the dialog and activity are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
	}
}
