/*
 * Checks the snap flow from start to finish: the indicator appears, and a tap hides it and tunes
 * to KTOP, which then shows the snapped song's artist and title.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapTest {

	@Test
	public void theSnapIndicatorShowsAndItsTapTunesToAStationPlayingTheSnappedSong() {
		MainActivity activity = App.launch();
		View snap = activity.findViewById(R.id.snapmusicReady);
		assertTrue(App.waitFor(5000, () -> snap.getVisibility() == View.VISIBLE));
		snap.performClick();
		assertEquals(View.INVISIBLE, snap.getVisibility());
		// Tuning may take up to twenty seconds, and the callsign and a player status of 1 must
		// both hold at the same check.
		assertTrue(App.waitFor(20000, () -> App.text(activity, R.id.callsignView).equals("On: KTOP") && MainActivity.playerStatus == 1));
		assertEquals("Taylor Swift", App.text(activity, R.id.artistView));
		assertEquals("Shake It Off", App.text(activity, R.id.titleView));
		App.pass(6000);
		assertEquals(View.INVISIBLE, snap.getVisibility());
	}
}
