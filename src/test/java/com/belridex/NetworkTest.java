/*
 * Checks that losing the active network blanks the callsign and shows a no-network message in the
 * title. Its return must bring back the same station and title, along with a new player object
 * that starts playing.
 */
package com.belridex;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void aDroppedNetworkShowsAndItsReturnRestoresTheStationAndRestartsTheStream() {
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		App.pass(1000);
		// Dropping four characters removes the "On: " prefix; the restored view is expected to
		// show the bare callsign.
		String callsign = App.text(activity, R.id.callsignView).substring(4), title = App.text(activity, R.id.titleView);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertTrue(App.waitFor(3000, () -> App.text(activity, R.id.titleView).equals("No network connection")
				&& App.text(activity, R.id.callsignView).isEmpty()));

		// Holding the old player lets the test show that the stream restarts on a new object
		// rather than the old one.
		Object player = MainActivity.multiPlayer;
		shadowOf(connectivity).setActiveNetworkInfo(network);
		assertTrue(App.waitFor(3000, () -> App.text(activity, R.id.callsignView).equals(callsign)
				&& App.text(activity, R.id.titleView).equals(title)));
		assertNotSame(player, MainActivity.multiPlayer);
		assertTrue(App.waitFor(3000, () -> MainActivity.playerStatus == 1));
	}
}
