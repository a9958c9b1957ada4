/*
 * Drives the main menu against the database helpers in TestSupport: the entry animation and fonts
 * of its buttons, when online play becomes enabled, the screen each button opens, the first-launch
 * name prompt with its how-to slideshow, push registration and sharing. Every test starts from
 * TestSupport.reset, and all but the first-launch test call notFirstLaunch first, so the name
 * prompt is left out.
 */
package com.lanrilin.carta.activities;

import static com.lanrilin.carta.TestSupport.idle;
import static com.lanrilin.carta.TestSupport.prefs;
import static com.lanrilin.carta.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.lanrilin.carta.R;
import com.lanrilin.carta.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tools.Params;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void buttonsSlideInAndOpenTheirScreensOnlineOnceSignedIn() {
		TestSupport.notFirstLaunch();
		// Only create is run here; online play must start disabled and become enabled once the
		// pending work runs in idle.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).create().get();
		Button online = (Button) menu.findViewById(R.id.menuPlayOnlineBtn);
		assertFalse(online.isEnabled());
		int[] buttons = { R.id.menuPlayBtn, R.id.menuStoreBtn, R.id.menuHowToBtn, R.id.menuMoreBtn, R.id.menuProfileBtn,
				R.id.menuShareBtn, R.id.menuPlayOnlineBtn };
		for (int id : buttons) {
			Button b = (Button) menu.findViewById(id);
			assertTrue(b.getAnimation() instanceof TranslateAnimation);
			assertNotSame(Typeface.DEFAULT, b.getTypeface());
		}
		// Draining pending work is what turns the online button on.
		idle();
		assertTrue(online.isEnabled());

		// Only the first five buttons are paired with screens, since the loop is bounded by
		// screens.length; share is checked in its own test.
		Class<?>[] screens = { GameActivity.class, StoreActivity.class, HowToActivity.class, MoreActivity.class,
				MyProfileActivity.class };
		for (int i = 0; i < screens.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// The more screen's text is expected as the second child of its content view.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(menu.getString(R.string.more_text),
				((TextView) ((android.view.ViewGroup) shadowOf(more).getContentView()).getChildAt(1)).getText().toString());
	}

	@Test
	public void firstLaunchAsksANameAndShowsHowToOnce() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.usernameTxt)).setText("   ");
		// A name of only spaces counts as none, so a generated guest name is expected instead.
		dialog.findViewById(R.id.alert_ok).performClick();
		String name = prefs().getString(Params.GAME_PREFERENCES_USERNAME, "");
		// The guest name is Guest followed by one to four digits.
		assertTrue(name, name.matches("Guest \\d{1,4}"));
		String uid = prefs().getString(Params.GAME_PREFERENCES_USER_ID, "");
		// The stored user id must be the uid of the current database auth, and the user record
		// starts with that name, an empty session and a score of zero.
		assertEquals(new Firebase(Params.GAME_LOCATION).getAuth().getUid(), uid);
		DataSnapshot user = TestSupport.read("users/" + uid);
		assertEquals(name, user.child("name").getValue(String.class));
		assertEquals("", user.child("session").getValue(String.class));
		assertEquals(0L, (long) user.child("score").getValue(Long.class));

		// The slideshow opens only after a delay, so the test waits 2.7 seconds; a second menu
		// that waits as long must start nothing, since the first launch is over.
		waitFor(2700);
		assertEquals(HowToActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
		waitFor(2700);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void registersForPushOnlyWhenNoIdIsStored() throws Exception {
		TestSupport.notFirstLaunch();
		Robolectric.buildActivity(MenuActivity.class).setup();
		// Registration finishes off the main thread, so the test polls up to 50 times, 100 ms
		// apart, about five seconds in all, for the stored id.
		for (int i = 0; i < 50 && !prefs().contains(MenuActivity.PROPERTY_REG_ID); i++)
			waitFor(100);
		String id = prefs().getString(MenuActivity.PROPERTY_REG_ID, "");
		assertTrue(id.startsWith("reg-"));
		// The app version is stored next to the id and is expected to be 1.
		assertEquals(1, prefs().getInt("appVersion", 0));

		// A second launch finds the stored id and must keep it unchanged.
		Robolectric.buildActivity(MenuActivity.class).setup();
		waitFor(500);
		assertEquals(id, prefs().getString(MenuActivity.PROPERTY_REG_ID, ""));
	}

	@Test
	public void shareSendsTheShareTextThroughAChooser() {
		TestSupport.notFirstLaunch();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.menuShareBtn).performClick();
		// Share starts a chooser whose wrapped send intent carries the share title as subject and
		// the share content as text.
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(menu.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(menu.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
