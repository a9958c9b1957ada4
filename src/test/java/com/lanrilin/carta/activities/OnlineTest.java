/*
 * Plays online games end to end between the app and a second client that writes straight into the
 * database. Ann signs in through the menu and joins the waiting list, and a GameServer pairs her
 * with the rival. Moves, jokers, chat icons and resignation then flow both ways through the lists
 * under games/<session>. Further tests cover leaving the waiting list, the rival resigning, how a
 * result changes and stores the score, and the leaderboard ranking. Each database write made from
 * the test side is followed by idle, so the app's listeners see it before the asserts run.
 */
package com.lanrilin.carta.activities;

import static com.lanrilin.carta.TestSupport.idle;
import static com.lanrilin.carta.TestSupport.prefs;
import static com.lanrilin.carta.TestSupport.text;
import static com.lanrilin.carta.TestSupport.read;
import static com.lanrilin.carta.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import carta.Card;
import carta.Qinza15;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanrilin.carta.R;
import com.lanrilin.carta.TestSupport;
import com.lanrilin.carta.views.ImageAdapter;

import gameserver.GameServer;

import java.util.HashMap;
import java.util.Map;

import managers.DatabaseManager;
import managers.JokerManager;
import models.TStates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tools.Params;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/** The other player, a client of its own; its id sorts after any signed-in id, so it plays second. */
	private static final String RIVAL = "zz-rival";

	/**
	 * Set by playOnline: the menu that started the online game, and the user id it signed in with.
	 */
	private MenuActivity menu;
	private String me;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Builds a map from alternating keys and values, so map("a", 1) gives {a=1}; keys must be
	 * strings and the count even, or the cast or the value lookup throws.
	 */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	/** Signs in through the menu as a returning player named Ann, then taps Play online. */
	private GameOnlineActivity playOnline() {
		TestSupport.notFirstLaunch();
		// The name is stored before the menu starts, so the player shows up as Ann rather than as
		// a guest.
		prefs().edit().putString(Params.GAME_PREFERENCES_USERNAME, "Ann").commit();
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		idle();
		// The user id is read only after idle, once the menu's sign-in has stored it.
		me = prefs().getString(Params.GAME_PREFERENCES_USER_ID, "");
		menu.findViewById(R.id.menuPlayOnlineBtn).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// The menu's own intent is passed on, so the online screen gets the same extras a real tap
		// would give.
		return Robolectric.buildActivity(GameOnlineActivity.class, intent).setup().get();
	}

	/** The game server, started once the app has signed in, pairs Ann with the rival. */
	private String pairWithRival() {
		// The rival is written like a real player, with a user record and a waiting-list entry;
		// after idle the server has paired the two, and the rival's record holds the shared
		// session id.
		new GameServer(Params.GAME_LOCATION).start();
		write("users/" + RIVAL, map("name", "Rival", "session", "", "score", 10));
		write("WAITING_LIST/" + RIVAL, map("user", RIVAL, "name", "Rival", "score", 10));
		idle();
		return read("users/" + RIVAL + "/session").getValue(String.class);
	}

	private void rivalPushes(String session, String list, Map<String, Object> value) {
		// A fresh push key under the session's list looks like another client's entry, and idle
		// delivers it to the game's listeners.
		new Firebase(Params.GAME_LOCATION).child("games/" + session + "/" + list).push().setValue(value);
		idle();
	}

	@Test
	public void pairedPlayersExchangeMovesJokersAndChatThenResign() {
		GameOnlineActivity online = playOnline();
		// Before pairing, only the waiting layout shows.
		assertEquals(View.VISIBLE, online.findViewById(R.id.waiting_layout).getVisibility());
		String session = pairWithRival();
		// Pairing must give both players the same session and empty the waiting list.
		assertEquals(session, read("users/" + me + "/session").getValue(String.class));
		assertFalse(read("WAITING_LIST").exists());
		assertEquals(View.GONE, online.findViewById(R.id.waiting_layout).getVisibility());
		assertEquals("Ann", text(online, R.id.playerNameTxt));
		assertEquals("Rival", text(online, R.id.bottoNameTxt));
		assertEquals("10", text(online, R.id.bottoScoreTxt));
		// The table starts with four cards and player 1 moves first; Ann is player 1 because her
		// id sorts before the rival's.
		Qinza15 game = online.game;
		assertEquals(4, game.getBattleField().size());
		assertEquals(1, game.getPlayerTurn());

		// my move reaches the database
		Card mine = game.getPlayerCardsInHand(1).get(0);
		((ViewGroup) online.findViewById(R.id.hand)).getChildAt(0).performClick();
		// Playing a card may open a choice dialog; when it shows, its second row is picked so the
		// move completes.
		Dialog choice = ShadowDialog.getLatestDialog();
		if (choice != null && choice.isShowing())
			((ViewGroup) choice.findViewById(R.id.choicelist)).getChildAt(1).performClick();
		// The first pushed move records player 1 and the card as a number plus a type, which
		// together must spell the card's string, such as 5 and O for 5O.
		DataSnapshot move = read("games/" + session + "/moves").getChildren().iterator().next();
		assertEquals(1L, (long) move.child("player").getValue(Long.class));
		assertEquals(mine.toString(), move.child("card/number").getValue(Long.class) + move.child("card/type").getValue(String.class));

		// the rival's move is played here
		Card theirs = game.getPlayerCardsInHand(2).get(0);
		// The rival plays its first card with choice 0; afterwards the test expects two cards left
		// in its hand and the turn back with player 1.
		rivalPushes(session, "moves", map("card", map("number", theirs.number, "type", "" + theirs.type), "player", 2, "choice", 0));
		assertEquals(2, game.getPlayerCardsInHand(2).size());
		assertEquals(1, game.getPlayerTurn());

		// jokers both ways
		online.findViewById(R.id.jocker_menu).performClick();
		// Freezing from the joker menu pushes a joker entry with type 3 and player 1; the rival's
		// type 5 then shows the goldify toast, turns every table card to type O and leaves one
		// view in the active-jokers strip.
		online.findViewById(R.id.jocker_freeze).performClick();
		DataSnapshot joker = read("games/" + session + "/jokers").getChildren().iterator().next();
		assertEquals(3L, (long) joker.child("type").getValue(Long.class));
		assertEquals(1L, (long) joker.child("player").getValue(Long.class));
		rivalPushes(session, "jokers", map("type", 5, "player", 2));
		assertEquals(online.getString(R.string.opponent_activate_joker_goldify), ShadowToast.getTextOfLatestToast());
		for (Card c : game.getBattleField())
			assertEquals('O', c.type);
		assertEquals(1, ((ViewGroup) online.findViewById(R.id.activeJokers)).getChildCount());

		// chat icons both ways
		online.findViewById(R.id.chat).performClick();
		// Tapping item 2 of the chat grid shows thumbnail 2 on the player's side, and the rival's
		// icon 4 shows on the opponent's side.
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.chat_grid);
		grid.performItemClick(null, 2, 2);
		idle();
		assertEquals(ImageAdapter.mThumbIds[2],
				shadowOf(((ImageView) online.findViewById(R.id.emo_player)).getDrawable()).getCreatedFromResId());
		rivalPushes(session, "chat", map("player", 2, "icon", 4));
		assertEquals(ImageAdapter.mThumbIds[4],
				shadowOf(((ImageView) online.findViewById(R.id.emo_botto)).getDrawable()).getCreatedFromResId());

		// back resigns, and it counts
		online.onBackPressed();
		// Back asks for confirmation; after OK the session status becomes RESIGNED_ARENA, the
		// local resign count rises to 1 and the last analytics hit names the PLAYING state.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		idle();
		assertEquals("RESIGNED_ARENA", read("games/" + session + "/status").getValue(String.class));
		assertEquals(1, prefs().getInt("STATS_RESIGNED", 0));
		assertEquals("PLAYING", lastHit().get("action"));
	}

	/**
	 * Returns the newest tracked hit; at least one hit must have been recorded, since get with
	 * index -1 throws.
	 */
	private static Map<String, String> lastHit() {
		java.util.List<Map<String, String>> hits = EasyTracker.getInstance(null).hits;
		return hits.get(hits.size() - 1);
	}

	@Test
	public void quittingWhileWaitingLeavesTheList() {
		GameOnlineActivity online = playOnline();
		// Ann is on the waiting list under her own id until she quits.
		assertEquals("Ann", read("WAITING_LIST/" + me + "/name").getValue(String.class));
		// Confirming back while waiting removes the entry, logs a WAITING quit, returns to the
		// menu and finishes the screen.
		online.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		idle();
		assertFalse(read("WAITING_LIST/" + me).exists());
		assertEquals("WAITING", lastHit().get("action"));
		assertEquals(MenuActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
		assertTrue(online.isFinishing());
	}

	@Test
	public void theRivalsResignationShowsItsDialog() {
		GameOnlineActivity online = playOnline();
		String session = pairWithRival();
		// The rival's resignation is only a status write on the session, and it must raise the
		// resigned dialog.
		write("games/" + session + "/status", "RESIGNED_ARENA");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(online.getString(R.string.game_resigned_title),
				((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
		dialog.findViewById(R.id.alert_ok).performClick();
		// Several screens may have been started, so every started intent is drained and the last
		// one for the result screen is kept.
		Intent result = null;
		for (Intent i = shadowOf(online).getNextStartedActivity(); i != null; i = shadowOf(online).getNextStartedActivity())
			if (i.getComponent().getClassName().equals(WinLoseOnlineActivity.class.getName()))
				result = i;
		// Ann's result carries the rival's score as 0, together with her own name.
		assertEquals("0", result.getStringExtra("score2"));
		assertEquals("Ann", result.getStringExtra("YOU"));
	}

	/** A player who signed in before, with a local score. */
	private static String signedInWithScore(int score) {
		String uid = TestSupport.signIn();
		// The uid goes into the same preference the menu fills on sign-in, and the database is
		// opened before the local score is set.
		prefs().edit().putString(Params.GAME_PREFERENCES_USER_ID, uid).commit();
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		DatabaseManager.getInstance().setGlobalScore(score);
		return uid;
	}

	@Test
	public void theOnlineResultUpdatesAndWritesTheScore() {
		String uid = signedInWithScore(100);

		// Winning 5 to 2 from 100 adds 6, twice the gap of 3, so 106 is stored; the win counts
		// once in the local stats, and the share text quotes the new score.
		WinLoseOnlineActivity won = result("5", "2");
		assertEquals(106L, (long) read("users/" + uid + "/score").getValue(Long.class));
		assertEquals("+6", text(won, R.id.updateScore));
		assertEquals("(Top 99%)", text(won, R.id.GlobalRankTxt));
		assertEquals(1, prefs().getInt("STATS_WON", 0));
		won.findViewById(R.id.shareBtn).performClick();
		Intent send = shadowOf(won).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" 106."));
		won.findViewById(R.id.leaderboard).performClick();
		assertEquals(LeaderboardActivity.class.getName(), shadowOf(won).getNextStartedActivity().getComponent().getClassName());

		// Losing 2 to 5 then takes 4, the gap of 3 times 4/3, which leaves 102.
		result("2", "5");
		assertEquals(102L, (long) read("users/" + uid + "/score").getValue(Long.class));
		assertEquals(1, prefs().getInt("STATS_LOST", 0));

		// the freeze joker turns the loss into a gain, once
		JokerManager.getInstance().activateJocker(TStates.JOKER_FREEZE);
		// With freeze active the same loss adds 4 instead, 102 + 4 = 106, and the joker is used
		// up.
		WinLoseOnlineActivity frozen = result("2", "5");
		assertEquals("+4", text(frozen, R.id.updateScore));
		assertEquals(106L, (long) read("users/" + uid + "/score").getValue(Long.class));
		assertFalse(JokerManager.getInstance().isjFreeze());
	}

	private WinLoseOnlineActivity result(String mine, String theirs) {
		// Scores go in as strings, score1 for Ann and score2 for the rival; idle lets the score
		// write reach the database before the caller reads it back.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WinLoseOnlineActivity.class);
		intent.putExtra("score1", mine);
		intent.putExtra("score2", theirs);
		intent.putExtra("YOU", "Ann");
		intent.putExtra("BOTTO", "Rival");
		WinLoseOnlineActivity screen = Robolectric.buildActivity(WinLoseOnlineActivity.class, intent).setup().get();
		idle();
		return screen;
	}

	@Test
	public void theLeaderboardShowsTheTopTenAndTheRank() {
		String uid = signedInWithScore(500);
		LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		// Ranks appear as ordinals inside the top ten and as a Top percentage otherwise, including
		// when no users exist yet.
		idle(); // no users yet
		assertEquals("", text(board, R.id.first_name));
		assertEquals("Top 93%", text(board, R.id.my_rank));

		// With three users the podium fills in score order, Ann at 900 first and User 0 at 40
		// third, and the fourth row stays empty.
		write("users/" + uid, map("name", "Ann", "score", 900, "session", ""));
		write("users/u1", map("name", "User 1", "score", 300, "session", ""));
		write("users/u0", map("name", "User 0", "score", 40, "session", ""));
		board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		idle();
		assertEquals("Ann", text(board, R.id.first_name));
		assertEquals("User 0", text(board, R.id.third_name));
		assertEquals("", text(board, R.id.name_4));
		assertEquals("1st", text(board, R.id.my_rank));

		// Twelve users score 0 to 1100 in steps of a hundred, and Ann's 1050 sits second behind
		// User 11; the rows run 1100, 1050, 1000 down to 300, so User 3 is tenth. The rank comes
		// from the database, while my_score shows the local 500.
		for (int i = 0; i < 12; i++)
			write("users/u" + i, map("name", "User " + i, "score", 100 * i, "session", ""));
		write("users/" + uid, map("name", "Ann", "score", 1050, "session", ""));

		board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		idle();
		assertEquals("User 11", text(board, R.id.first_name));
		assertEquals("1100", text(board, R.id.first_score));
		assertEquals("Ann", text(board, R.id.second_name));
		assertEquals("User 3", text(board, R.id.name_10));
		assertEquals("2nd", text(board, R.id.my_rank));
		assertEquals("500", text(board, R.id.my_score));

		// At 5, Ann falls out of the top ten and gets a percentage again.
		write("users/" + uid + "/score", 5);
		board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		idle();
		assertEquals("Top 93%", text(board, R.id.my_rank));
	}

	@Test
	public void aFailedLeaderboardReadShowsAToast() {
		// Nothing signs in here, and the leaderboard read is expected to fail and show the
		// connection error toast.
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		idle();
		assertEquals(board.getString(R.string.connectionErrorText), ShadowToast.getTextOfLatestToast());
	}
}
