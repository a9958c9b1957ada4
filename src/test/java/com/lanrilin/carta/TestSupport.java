package com.lanrilin.carta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tools.Params;

/**
 * Shared by the tests: a fresh process state for each test, and the main thread's queue run.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * The app's singletons and the stand-ins' state live for the whole JVM; each test starts
	 * anew, as a new install does.
	 */
	public static void reset() throws Exception {
		for (String name : new String[] { "managers.DatabaseManager", "managers.JokerManager",
				"managers.ScoreManager", "com.google.analytics.tracking.android.EasyTracker",
				"com.google.tagmanager.TagManager" }) {
			setStatic(Class.forName(name), "instance", null);
		}
		Field databases = Class.forName("com.firebase.client.Database").getDeclaredField("DATABASES");
		databases.setAccessible(true);
		((Map<?, ?>) databases.get(null)).clear();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
	}

	/**
	 * The value at a path of the game's database, read as the app reads it.
	 */
	public static DataSnapshot read(String path) {
		final DataSnapshot[] value = new DataSnapshot[1];
		new Firebase(Params.GAME_LOCATION).child(path).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				value[0] = snapshot;
			}

			@Override
			public void onCancelled(FirebaseError error) {
			}
		});
		idle();
		return value[0];
	}

	public static void write(String path, Object value) {
		new Firebase(Params.GAME_LOCATION).child(path).setValue(value);
		idle();
	}

	/**
	 * Keeps every media player the app creates from now on.
	 */
	public static List<ShadowMediaPlayer> recordPlayers() {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		return players;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void setStatic(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for timers of the app's own threads, running the main thread's queue meanwhile.
	 */
	public static void waitFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
	}

	/**
	 * Marks the menu as launched before, so it opens no how-to screen by itself.
	 */
	public static void notFirstLaunch() {
		RuntimeEnvironment.getApplication().getSharedPreferences("activities.MenuActivity", Context.MODE_PRIVATE)
				.edit().putBoolean("FIRST", false).commit();
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Params.GAME_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Signs this process in to the game's database, as the menu does, and returns the uid.
	 */
	public static String signIn() {
		final String[] uid = new String[1];
		new Firebase(Params.GAME_LOCATION).authAnonymously(new Firebase.AuthResultHandler() {
			@Override
			public void onAuthenticated(AuthData authData) {
				uid[0] = authData.getUid();
			}

			@Override
			public void onAuthenticationError(FirebaseError error) {
			}
		});
		idle();
		return uid[0];
	}
}
