/*
 * Checks that, when the stored station favorites already hold more names than the limit, tapping
 * the playing station's callsign shows a Limit Reached dialog and leaves the stored list as it
 * was.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStationLimitTest {

	@Test
	public void pastTheLimitTheCallsignTapShowsLimitReached() {
		// S0 plus S1 through S(limit) makes limit + 1 names joined by ", "; with a limit of 10,
		// for example, that is eleven names, one past the limit.
		StringBuilder stored = new StringBuilder("S0");
		for (int i = 1; i <= MainActivity.favoritesLimit; i++) {
			stored.append(", S").append(i);
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putString("favorites", stored.toString()).commit();
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		activity.findViewById(R.id.callsignView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Limit Reached", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		assertEquals(stored.toString(), preferences.getString("favorites", ""));
	}
}
