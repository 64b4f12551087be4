/*
 * Swipes to station KDWN and checks that the player object stays the same over a further second,
 * with player status 0, rather than being replaced.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamDownTest {

	@Test
	public void aStationWhoseStreamServerIsDownShowsWithoutReconnectingOverAndOver() {
		// Committed before launch, so the saved artist and title are in place when the activity
		// starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("savedArtist", "Morning Desk").putString("savedTitle", "Traffic and Weather").commit();
		MainActivity activity = App.launch();
		App.swipe(activity.findViewById(R.id.layout_main), 250, 200, 40, 210);
		assertTrue(App.waitFor(20000, () -> App.text(activity, R.id.callsignView).equals("On: KDWN")));
		App.pass(1000);
		Object player = MainActivity.multiPlayer;
		App.pass(1000);
		// The same instance means no new player was made in that second.
		assertSame(player, MainActivity.multiPlayer);
		assertEquals(0, MainActivity.playerStatus);
	}
}
