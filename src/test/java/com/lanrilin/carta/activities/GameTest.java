/*
 * Robolectric tests that drive GameActivity and its result screen through their views: a full game
 * against the robot with the table joker, the set-choice dialog against a plain drop, joker
 * activation and counts, and the win, lose and draw screens with their sounds and buttons. Each
 * test first clears process-wide singletons and opens the database; waitFor runs the activity's
 * timers, which is when the robot answers.
 */
package com.lanrilin.carta.activities;

import static com.lanrilin.carta.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import carta.Card;

import com.lanrilin.carta.R;
import com.lanrilin.carta.TestSupport;
import com.lanrilin.carta.views.MImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private GameActivity game;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The menu opens the database before any game starts.
		DatabaseManager.init(RuntimeEnvironment.getApplication());
	}

	private void start() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	private ViewGroup view(int id) {
		return (ViewGroup) game.findViewById(id);
	}

	private Dialog openDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing dialog counts, so one left from an earlier click is not taken for a new
		// choice.
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void aGameAgainstTheRobotPlaysToTheResultScreen() throws Exception {
		start();
		game.findViewById(R.id.jocker_menu).performClick();
		// The joker menu is opened first; the table joker then stays active until the last table
		// is awarded.
		game.findViewById(R.id.jocker_table).performClick();
		assertTrue(JokerManager.getInstance().isjTable());

		Intent result = null;
		// Up to 60 passes of 900 ms; each pass on player 1's turn with cards in hand plays the
		// first hand card, and the loop ends once the next screen is started.
		for (int i = 0; i < 60 && result == null; i++) {
			if (game.game.getPlayerTurn() == 1 && view(R.id.hand).getChildCount() > 0) {
				view(R.id.hand).getChildAt(0).performClick();
				Dialog choice = openDialog();
				// A dialog means several sets, and child 1 of its list is clicked to pick one.
				if (choice != null)
					((ViewGroup) choice.findViewById(R.id.choicelist)).getChildAt(1).performClick();
			}
			waitFor(900);
			result = shadowOf(game).getNextStartedActivity();
		}
		assertNotNull(result);
		assertEquals(WinLoseActivity.class.getName(), result.getComponent().getClassName());
		// Six rounds use all 40 cards: 4 on the table and 6 per round.
		assertEquals("ROUND 6", ((TextView) game.findViewById(R.id.round)).getText().toString());
		assertTrue(game.game.getBattleField().isEmpty());
		// The table joker gave the last table to the player and was used up.
		assertEquals(1, game.game.lastWin);
		assertFalse(JokerManager.getInstance().isjTable());
		assertEquals("" + game.game.getScore(1), result.getStringExtra("score1"));
		assertEquals("" + game.game.getScore(2), result.getStringExtra("score2"));
	}

	@Test
	public void severalTakesAskInTheDialogADropPlaysAtOnce() throws Exception {
		start();
		game.game.setBattleField(new ArrayList<Card>(Arrays.asList(new Card(10, 'J'), new Card(2, 'O'), new Card(5, 'D'),
				new Card(3, 'L'))));
		// 5O against 10J, 2O, 5D, 3L has two sets, [10J, 2O] and [2O, 5D, 3L], so the click must
		// open the choice dialog.
		game.game.getPlayerCardsInHand(1).set(0, new Card(5, 'O'));
		view(R.id.hand).getChildAt(0).performClick();
		ViewGroup choices = (ViewGroup) openDialog().findViewById(R.id.choicelist);
		assertEquals(4, choices.getChildCount()); // a ruler and a row for each of the two sets
		// Child 3 picks the second set, leaving 10J, and the turn passes at once to the robot.
		choices.getChildAt(3).performClick();
		assertEquals("[10J]", game.game.getBattleField().toString());
		assertEquals(2, game.game.getPlayerTurn());
		// After 2.5 s the robot has played, its hand is down to two cards and the turn is back
		// with player 1.
		waitFor(2500);
		assertEquals(1, game.game.getPlayerTurn());
		assertEquals(2, game.game.getPlayerCardsInHand(2).size());

		game.game.setBattleField(new ArrayList<Card>(Arrays.asList(new Card(10, 'J'), new Card(11, 'O'))));
		// 1J needs 14 against 8 and 9, so it has no set: no dialog opens, the card is dropped and
		// the board view shows three cards.
		game.game.getPlayerCardsInHand(1).set(0, new Card(1, 'J'));
		view(R.id.hand).getChildAt(0).performClick();
		assertTrue(openDialog() == null);
		assertEquals("[10J, 11O, 1J]", game.game.getBattleField().toString());
		assertEquals(3, view(R.id.board).getChildCount());
		waitFor(2500); // the robot answers before the next test
	}

	@Test
	public void jokersActivateLowerTheirCountAndDoTheirWork() throws Exception {
		// Goldify starts with no uses, so its first click fails.
		DatabaseManager.getInstance().setJoker(TStates.JOKER_GOLDIFY, 0);
		start();
		TextView freezeTitle = (TextView) game.findViewById(R.id.jocker_freeze_title);
		assertEquals(View.GONE, freezeTitle.getVisibility());
		game.findViewById(R.id.jocker_menu).performClick();
		assertEquals(View.VISIBLE, freezeTitle.getVisibility());

		// One use lowers both the label and the stored count to 4 and turns freeze on; a second
		// click shows the already-activated toast.
		game.findViewById(R.id.jocker_freeze).performClick();
		assertEquals("4", ((TextView) game.findViewById(R.id.jocker_freeze_number)).getText().toString());
		assertEquals(4, DatabaseManager.getInstance().getJoker(TStates.JOKER_FREEZE));
		assertTrue(JokerManager.getInstance().isjFreeze());
		game.findViewById(R.id.jocker_freeze).performClick();
		assertEquals(game.getString(R.string.joker_already_activated), ShadowToast.getTextOfLatestToast());

		game.findViewById(R.id.jocker_show_hand).performClick();
		assertEquals(4, DatabaseManager.getInstance().getJoker(TStates.JOKER_SHOW_HAND));
		// With the hand shown, the robot's first card view carries the key of its first card in
		// the game.
		MImageView robotCard = (MImageView) view(R.id.handRobot).getChildAt(0);
		assertEquals(game.game.getPlayerCardsInHand(2).get(0).toString(), robotCard.getCard());

		game.findViewById(R.id.jocker_goldify).performClick();
		assertEquals(game.getString(R.string.joker_not_activated), ShadowToast.getTextOfLatestToast());
		// Buying one goldify lets the next click use it, after which every table card is of type
		// 'O'.
		JokerManager.getInstance().byeJoker(TStates.JOKER_GOLDIFY, 1);
		game.findViewById(R.id.jocker_goldify).performClick();
		assertEquals(0, DatabaseManager.getInstance().getJoker(TStates.JOKER_GOLDIFY));
		for (Card c : game.game.getBattleField())
			assertEquals('O', c.type);

		// 5.6 s later the joker titles are hidden again without any click.
		waitFor(5600);
		assertEquals(View.GONE, freezeTitle.getVisibility());
	}

	@Test
	public void resultsShowWinLoseOrDrawAndReplay() throws Exception {
		List<ShadowMediaPlayer> players = TestSupport.recordPlayers();
		// Each case holds the player and robot scores, the message, and its text colour as a
		// signed ARGB int.
		String[][] cases = { { "7", "3", "You win!", "-14513374" }, { "2", "5", "You lose!", "-65536" },
				{ "4", "4", "Draw!", "-10185235" } };
		WinLoseActivity screen = null;
		for (String[] c : cases) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WinLoseActivity.class);
			intent.putExtra("score1", c[0]);
			intent.putExtra("score2", c[1]);
			screen = Robolectric.buildActivity(WinLoseActivity.class, intent).setup().get();
			TextView message = (TextView) screen.findViewById(R.id.gameOver);
			assertEquals(c[2], message.getText().toString());
			assertEquals(Integer.parseInt(c[3]), message.getCurrentTextColor());
		}
		waitFor(600);
		// Three screens create two players: the first with the success sound, the second with the
		// failed one, which is playing.
		assertEquals(2, players.size());
		assertEquals(R.raw.success, players.get(0).getSourceResId());
		assertEquals(R.raw.failed, players.get(1).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

		// Replay starts a new game screen and finishes this one.
		screen.findViewById(R.id.replayBtn).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// Handler is an activity of this package; its next button starts a result screen that
		// reads as a draw, and that screen's menu button finishes it.
		Handler handler = Robolectric.buildActivity(Handler.class).setup().get();
		handler.findViewById(R.id.next).performClick();
		Intent draw = shadowOf(handler).getNextStartedActivity();
		WinLoseActivity fromHandler = Robolectric.buildActivity(WinLoseActivity.class, draw).setup().get();
		assertEquals("Draw!", ((TextView) fromHandler.findViewById(R.id.gameOver)).getText().toString());
		fromHandler.findViewById(R.id.menuBtn).performClick();
		assertTrue(fromHandler.isFinishing());
	}
}
