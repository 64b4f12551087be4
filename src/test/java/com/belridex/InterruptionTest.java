/*
 * Checks two ways the audio stops: a ringing phone call while playing, and losing audio focus
 * after the window has lost focus, which also shows the pause image. Between them, once the call
 * is idle, a tap on the main view resumes play.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterruptionTest {

	@Test
	public void aRingingCallAndALostAudioFocusInTheBackgroundStopTheAudio() {
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		App.pass(1000);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertTrue(App.waitFor(3000, () -> MainActivity.playerStatus == 0));

		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		App.pass(1000);
		App.swipe(activity.findViewById(R.id.layout_main), 150, 150, 150, 150);
		assertTrue(App.waitFor(5000, () -> MainActivity.playerStatus == 1));
		// The window loses focus first, so the focus loss arrives while the app is in the
		// background.
		App.controller.windowFocusChanged(false);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The listener that the app passed with its last focus request is called directly with a
		// permanent loss.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(App.waitFor(3000, () -> MainActivity.playerStatus == 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView4).getVisibility());
	}
}
