/*
 * Exercises the singleton managers over a freshly opened local database: delayed sound playback
 * through the shadowed media player, analytics and data-layer events from Utils, the seeded and
 * persisted score and joker counts, joker activation, and the score rules for a result.
 * DatabaseManager.init runs after reset before each test, and JokerManager and ScoreManager report
 * the counts and score it holds. Nulling a static instance makes the next getInstance start over
 * from the stored data.
 */
package managers;

import static com.lanrilin.carta.TestSupport.prefs;
import static com.lanrilin.carta.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.tagmanager.TagManager;
import com.lanrilin.carta.R;
import com.lanrilin.carta.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import models.TStates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tools.Utils;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
		DatabaseManager.init(context);
	}

	@Test
	public void aSoundPlaysAfterItsDelayUnlessSoundIsOff() throws Exception {
		// Players created from here on are recorded, so the list shows which sounds were actually
		// started.
		List<ShadowMediaPlayer> players = TestSupport.recordPlayers();
		// With a 400 ms delay nothing exists at 200 ms, and by 1000 ms one player has started on
		// the drop sound.
		SoundManager.playSound(context, R.raw.drop_card, 400);
		waitFor(200);
		assertTrue(players.isEmpty());
		waitFor(800);
		assertEquals(R.raw.drop_card, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		players.get(0).invokeCompletionListener(); // played to its end, the player is released
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// a sound that cannot be played is skipped
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// The default handler collects anything thrown on other threads while the media info
		// provider returns none, and the list must stay empty.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				crashes.add(e);
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return null;
			}
		});
		SoundManager.playSound(context, R.raw.drop_card, 0);
		waitFor(300);
		// The handler is removed before asserting, so it does not outlive this test.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(new ArrayList<Throwable>(), crashes);

		// With sound off no new player is made; the two recorded are the first sound and the one
		// that could not play.
		prefs().edit().putBoolean("SOUND_STATUS", false).commit();
		SoundManager.playSound(context, R.raw.drop_card, 0);
		waitFor(600);
		assertEquals(2, players.size());
	}

	@Test
	public void screenResultAndQuitEventsReachTheAnalytics() {
		// Hits land in the tracker's list in order; the result labels carry a value derived from
		// the score rather than the score itself, and quit events go under QuitFromOnline with the
		// round.
		Utils.pushOpenScreenEvent(context, "Store");
		Utils.pushResultEvent(context, "WIN", 23);
		Utils.pushResultEvent(context, "LOSE", -3);
		Utils.pushQuitTypeEvent(context, "WAITING", 3);
		List<Map<String, String>> hits = EasyTracker.getInstance(context).hits;
		assertEquals("screenName", hits.get(0).get("category"));
		assertEquals("Store", hits.get(0).get("action"));
		assertEquals("result:4", hits.get(1).get("label"));
		assertEquals("result:-2", hits.get(2).get("label"));
		assertEquals("QuitFromOnline", hits.get(3).get("category"));
		assertEquals("round:3", hits.get(3).get("label"));

		Utils.pushCloseScreenEvent(context, "Store");
		Map<String, Object> pushed = TagManager.getInstance(context).getDataLayer().pushed.get(0);
		assertEquals("Store", pushed.get("screenName"));
		assertEquals("closeScreen", pushed.get("event"));
	}

	@Test
	public void theFirstOpenSeedsAndChangesPersist() throws Exception {
		// A first open seeds a score of 0 and five of each joker.
		DatabaseManager db = DatabaseManager.getInstance();
		assertEquals(0, db.getGlobalScore());
		for (int joker : new int[] { TStates.JOKER_FREEZE, TStates.JOKER_GOLDIFY, TStates.JOKER_SHOW_HAND, TStates.JOKER_TABLE })
			assertEquals(5, db.getJoker(joker));
		db.setGlobalScore(120);
		// Buying two table jokers with a score of 120 is expected to succeed; after reopening, the
		// count is 5 + 2 = 7 and the score is still 120.
		assertTrue(JokerManager.getInstance().byeJoker(TStates.JOKER_TABLE, 2));

		// a new process opens the same file
		TestSupport.setStatic(DatabaseManager.class, "instance", null);
		TestSupport.setStatic(JokerManager.class, "instance", null);
		DatabaseManager.init(context);
		assertEquals(120, ScoreManager.getinstance().getMyCurrentScore());
		assertEquals(7, JokerManager.getInstance().getJokerNumber(TStates.JOKER_TABLE));
	}

	@Test
	public void jokersActivateOnceWhileCountsLastAndOnlyJokerTypesAreStored() throws Exception {
		JokerManager jokers = JokerManager.getInstance();
		// Activation takes one joker from storage, 5 to 4, and works only once; a second try while
		// it is active fails.
		assertTrue(jokers.activateJocker(TStates.JOKER_SHOW_HAND));
		assertFalse(jokers.activateJocker(TStates.JOKER_SHOW_HAND));
		assertEquals(4, DatabaseManager.getInstance().getJoker(TStates.JOKER_SHOW_HAND));
		// Consuming clears the active flag but gives nothing back, so the count stays at 4.
		jokers.consumptJoker(TStates.JOKER_SHOW_HAND);
		assertFalse(jokers.isjShowHand());
		assertEquals(4, jokers.getJokerNumber(TStates.JOKER_SHOW_HAND));

		// With no goldify jokers stored, a fresh JokerManager refuses to activate one.
		DatabaseManager.getInstance().setJoker(TStates.JOKER_GOLDIFY, 0);
		TestSupport.setStatic(JokerManager.class, "instance", null);
		assertFalse(JokerManager.getInstance().activateJocker(TStates.JOKER_GOLDIFY));

		// GLOBAL_SCORE is not a joker type, so setJoker refuses it and leaves the score at 0;
		// buying it fails too, and type 99 reads as count -1 and price 0.
		assertFalse(DatabaseManager.getInstance().setJoker(TStates.GLOBAL_SCORE, 999));
		assertEquals(0, DatabaseManager.getInstance().getGlobalScore());
		assertFalse(jokers.byeJoker(TStates.GLOBAL_SCORE, 1));
		assertEquals(-1, jokers.getJokerNumber(99));
		assertEquals(0, jokers.getJokerPrice(99));
	}

	@Test
	public void theScoreGainsLosesFloorsAtZeroAndPaysOnlyWhatItHas() {
		ScoreManager score = ScoreManager.getinstance();
		// From 0, a win of 30 to 10 adds 40, twice the gap of 20.
		assertEquals(40, score.updateScore(30, 10));
		assertEquals(14, score.updateScore(10, 30)); // -20 * 4 / 3 = -26
		// A loss that would go below zero stops at 0: a gap of 30 takes 30 × 4/3 = 40 from 14.
		assertEquals(0, score.updateScore(0, 30));

		// With freeze active, the 10 to 30 loss adds its 26 instead, 0 + 26 = 26, and the freeze
		// is used up.
		JokerManager.getInstance().activateJocker(TStates.JOKER_FREEZE);
		assertEquals(26, score.updateScore(10, 30));
		assertFalse(JokerManager.getInstance().isjFreeze());

		// Paying fails without change when the price exceeds the score, and paying the exact score
		// empties it.
		assertFalse(score.byeJokerFor(300));
		assertEquals(26, score.getMyCurrentScore());
		assertTrue(score.byeJokerFor(26));
		assertEquals(0, score.getMyCurrentScore());
	}
}
