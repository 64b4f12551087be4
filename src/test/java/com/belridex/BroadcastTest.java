/*
 * Checks that, once a station plays, the app keeps sending a music metadata broadcast about once a
 * second. The last one must carry an artist and a track that match the artist and title views, and
 * it must have an album extra.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

	@Test
	public void theTrackIsBroadcastEverySecond() {
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		// The test reads this same list again after each pass and counts on it growing as
		// broadcasts arrive; the first two-second pass runs before the count is taken.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		App.pass(2000);
		int before = sent.size();
		App.pass(2100);
		// About 2.1 s of real time at one broadcast a second should add at least two intents to
		// the list.
		assertTrue(sent.size() - before >= 2);
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.android.music.metachanged", last.getAction());
		assertEquals(App.text(activity, R.id.artistView), last.getStringExtra("artist"));
		assertEquals(App.text(activity, R.id.titleView), last.getStringExtra("track"));
		assertNotNull(last.getStringExtra("album"));
	}
}
