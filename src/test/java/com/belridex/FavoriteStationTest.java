/*
 * Checks that tapping the callsign of the station now playing stores that station as the only
 * favorite and turns the star beside it from inactive to active.
 */
package com.belridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStationTest {

	@Test
	public void tappingTheCallsignStoresTheStation() {
		MainActivity activity = App.launch();
		assertTrue(App.next(activity));
		App.pass(1000);
		TextView callsign = activity.findViewById(R.id.callsignView);
		assertEquals(R.drawable.star_inactive, shadowOf(callsign.getCompoundDrawables()[0]).getCreatedFromResId());
		callsign.performClick();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// The view shows "On: " before the callsign, so dropping four characters leaves the bare
		// name; with no favorites stored beforehand, the preference should hold nothing else.
		assertEquals(callsign.getText().toString().substring(4), preferences.getString("favorites", ""));
		assertEquals(R.drawable.star_active, shadowOf(callsign.getCompoundDrawables()[0]).getCreatedFromResId());
	}
}
