/*
 * Covers the store and profile screens over a freshly opened local database. The store enables a
 * joker only when the score covers its price, and a purchase turns score into joker count. The
 * profile shows the stored name, score and stats, and writes name and sound changes back to the
 * preferences.
 */
package com.lanrilin.carta.activities;

import static com.lanrilin.carta.TestSupport.prefs;
import static com.lanrilin.carta.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.lanrilin.carta.R;
import com.lanrilin.carta.TestSupport;

import managers.DatabaseManager;
import models.TStates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreProfileTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Opening the database after reset gives each test the counts seeded on a first open, five
		// of each joker.
		DatabaseManager.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theStoreSellsOnlyWhatTheScorePaysFor() {
		// At 400 the freeze, priced 300, is affordable, and the hand joker, priced 500, is not.
		DatabaseManager.getInstance().setGlobalScore(400);
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		assertEquals("400", text(store, R.id.StoreGlobalScore));
		assertEquals("5", text(store, R.id.jFreezeNumber));
		assertEquals("300", text(store, R.id.jFreezePrice));
		assertEquals("500", text(store, R.id.jHandPrice));
		assertTrue(store.findViewById(R.id.jFreezeBtn).isEnabled());
		assertFalse(store.findViewById(R.id.jHandBtn).isEnabled());

		// Buying freeze spends 300, leaving 100, and raises the count from 5 to 6 both on screen
		// and in the database; at 100 the table joker can no longer be bought.
		store.findViewById(R.id.jFreezeBtn).performClick();
		assertEquals("100", text(store, R.id.StoreGlobalScore));
		assertEquals("6", text(store, R.id.jFreezeNumber));
		assertEquals(6, DatabaseManager.getInstance().getJoker(TStates.JOKER_FREEZE));
		assertFalse(store.findViewById(R.id.jTableBtn).isEnabled());
	}

	@Test
	public void theProfileShowsAndChangesNameSoundAndStats() {
		// The total is the sum of won, lost and resigned: 3 + 2 + 1 = 6.
		prefs().edit().putString("MY_USERNAME", "Ann").putInt("STATS_WON", 3).putInt("STATS_LOST", 2)
				.putInt("STATS_RESIGNED", 1).commit();
		DatabaseManager.getInstance().setGlobalScore(42);
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		assertEquals("Ann", text(profile, R.id.username));
		assertEquals("42", text(profile, R.id.my_profile_score));
		assertEquals("6", text(profile, R.id.my_profile_total));
		assertEquals("1", text(profile, R.id.my_profile_resigned));
		assertEquals("Sound on", text(profile, R.id.SoundStatusTitle));

		// The name is set first to Bob and then to a blank, so both rounds must end with Bob shown
		// and stored.
		for (String typed : new String[] { "Bob", "  " }) {
			profile.findViewById(R.id.usernameBtn).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(R.id.usernameTxt)).setText(typed);
			dialog.findViewById(R.id.alert_ok).performClick();
			// a blank name keeps the one before
			assertEquals("Bob", text(profile, R.id.username));
			assertEquals("Bob", prefs().getString("MY_USERNAME", ""));
		}

		// The sound button toggles SOUND_STATUS and updates the title and icon; a second tap turns
		// sound back on.
		profile.findViewById(R.id.sound).performClick();
		assertFalse(prefs().getBoolean("SOUND_STATUS", true));
		assertEquals("Sound off", text(profile, R.id.SoundStatusTitle));
		assertEquals(R.drawable.pause_music_off,
				shadowOf(((android.widget.ImageView) profile.findViewById(R.id.sound)).getDrawable()).getCreatedFromResId());
		profile.findViewById(R.id.sound).performClick();
		assertTrue(prefs().getBoolean("SOUND_STATUS", false));

		profile.findViewById(R.id.leaderboardBtn).performClick();
		assertEquals(LeaderboardActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}
}
