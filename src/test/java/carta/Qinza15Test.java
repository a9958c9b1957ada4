/*
 * Unit tests of Qinza15 on fixed card lists: sets making fifteen, takes and drops, escobas and
 * scoring ties, rounds until the deck is out, the robot's picks and equal deals. The game helper
 * calls createTableWithSpecificBoard then startGame, so the first four keys form the table, the
 * next three player 1's hand and the next three player 2's.
 */
package carta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class Qinza15Test {

	private static final List<String> PLAYERS = Arrays.asList("A", "B");

	/** Cards as "7O", "10J"... */
	private static ArrayList<Card> cards(String... keys) {
		ArrayList<Card> list = new ArrayList<Card>();
		// All but the last character is the number and the last is the type, so "10J" becomes 10
		// of 'J'.
		for (String k : keys)
			list.add(new Card(Integer.parseInt(k.substring(0, k.length() - 1)), k.charAt(k.length() - 1)));
		return list;
	}

	/** A started game: four battle-field cards, then player 1's and player 2's three, then the deck. */
	private static Qinza15 game(String... keys) {
		Qinza15 g = new Qinza15();
		g.createTableWithSpecificBoard(PLAYERS, cards(keys));
		g.startGame();
		return g;
	}

	@Test
	public void setsAreTheBattleFieldCardsMakingFifteenWithFigureValues() {
		Qinza15 g = game("10J", "2O", "5D", "3L", "5O", "12D", "1J", "4J", "6J", "7J");
		// 5O needs 10 from 10J(8), 2O, 5D, 3L: 8+2 and 2+5+3, in that order because the search
		// starts from the earliest table card.
		assertEquals("[[10J, 2O], [2O, 5D, 3L]]", g.getCombinations(new Card(5, 'O')).toString());
		// 12 counts 10, 11 counts 9 and 10 counts 8.
		assertEquals("[[2O, 3L], [5D]]", g.getCombinations(new Card(12, 'D')).toString());
		assertTrue(g.getCombinations(new Card(11, 'L')).isEmpty());
		// 10D counts 8 and needs 7, only 2+5; 1J needs 14, and no subset of 8, 2, 5, 3 sums to it.
		assertEquals("[[2O, 5D]]", g.getCombinations(new Card(10, 'D')).toString());
		assertTrue(g.getCombinations(new Card(1, 'J')).isEmpty());
	}

	@Test
	public void aTakeGoesToThePileAndADropStaysOnTheTable() {
		Qinza15 g = game("10J", "2O", "5D", "3L", "5O", "1J", "4J", "6J", "7J", "1D");
		assertEquals(1, g.getPlayerTurn());
		// A new Card object with the same number and type plays the one in hand.
		g.playCard(1, new Card(5, 'O'), 1);
		assertEquals("[5O, 2O, 5D, 3L]", g.getCardsInAction().toString());
		assertEquals("[10J]", g.getBattleField().toString());
		assertEquals("[1J, 4J]", g.getPlayerCardsInHand(1).toString());
		assertEquals(1, g.lastWin);
		assertEquals(2, g.getPlayerTurn());

		// 1D needs 14 against 10J's 8, so it is dropped, the choice is ignored and lastWin stays
		// 1.
		g.playCard(2, new Card(1, 'D'), 0);
		assertEquals("[1D]", g.getCardsInAction().toString());
		assertEquals("[10J, 1D]", g.getBattleField().toString());
		assertEquals(1, g.lastWin);
		assertEquals(1, g.getPlayerTurn());
	}

	@Test
	public void aTakeThatEmptiesTheTableIsAnEscobaButTheLastTableIsNot() {
		Qinza15 e = game("5J", "5O", "3D", "1L", "1J", "4D", "6J", "7J", "1D", "2L");
		// 1J needs 14, which is the whole table 5+5+3+1, so the take empties it.
		e.playCard(1, new Card(1, 'J'), 0);
		assertTrue(e.getBattleField().isEmpty());
		// escoba, more cards, more 'O' cards
		assertEquals(3, e.getScore(1));

		Qinza15 n = game("5J", "5O", "3D", "1L", "1J", "4D", "6J", "7J", "1D", "2L");
		// The same four cards awarded without a take give more cards and more 'O' cards, but no
		// escoba.
		n.winBattleFieldInFavorOfPlayer(1);
		assertEquals(2, n.getScore(1));
	}

	@Test
	public void eachScoringPointAndItsTie() {
		Qinza15 g = game("1J", "2J", "3J", "4J", "5J", "6J", "1D", "2D", "3D", "4D");
		g.setBattleField(cards("7O", "7J", "1O", "2D"));
		g.winBattleFieldInFavorOfPlayer(1);
		g.setBattleField(cards("7D", "3O", "4L"));
		g.winBattleFieldInFavorOfPlayer(2);
		// more cards, more 'O' cards, the 7 of 'O', more sevens
		assertEquals(4, g.getScore(1));
		assertEquals(0, g.getScore(2));

		Qinza15 t = game("1J", "2J", "3J", "4J", "5J", "6J", "1D", "2D", "3D", "4D");
		t.setBattleField(cards("7O", "1J"));
		t.winBattleFieldInFavorOfPlayer(1);
		t.setBattleField(cards("7D", "2O"));
		t.winBattleFieldInFavorOfPlayer(2);
		// ties in cards, 'O' cards and sevens give nobody a point
		assertEquals(1, t.getScore(1));
		assertEquals(0, t.getScore(2));
	}

	@Test
	public void roundsAreDealtUntilTheDeckIsOut() {
		Qinza15 g = new Qinza15();
		g.createTable(PLAYERS);
		assertTrue(g.getBattleField().isEmpty());
		assertTrue(g.getPlayerCardsInHand(1).isEmpty());
		assertTrue(g.getCardsInAction().isEmpty());
		assertEquals(0, g.getScore(1));
		assertEquals("B", g.getPlayerName(2));

		g.startGame();
		assertEquals(4, g.getBattleField().size());
		assertEquals(3, g.getPlayerCardsInHand(2).size());
		// Of 40 cards, 4 on the table and 6 per round leave 30 for rounds 2 to 6, and then the
		// deck is empty.
		for (int round = 2; round <= 6; round++)
			assertTrue(g.nextRound());
		assertFalse(g.nextRound());
		List<String> all = new ArrayList<String>();
		for (List<Card> part : Arrays.asList(g.getBattleField(), g.getPlayerCardsInHand(1), g.getPlayerCardsInHand(2)))
			for (Card c : part)
				if (!all.contains(c.toString()))
					all.add(c.toString());
		// Nothing is played, so the table and both hands hold every card; 40 distinct keys show
		// none is dealt twice.
		assertEquals(40, all.size());
	}

	@Test
	public void theRobotPlaysItsLargestTakeElseItsLowestCard() {
		Qinza15 g = game("2J", "3O", "10D", "4L", "5J", "6J", "7D", "7J", "1O", "11D");
		// Table 2J, 3O, 10D(8), 4L: 7J takes [10D], 1O takes [2J, 10D, 4L] and 11D takes [2J, 4L];
		// the three-card set makes index 1.
		assertEquals(1, g.playRobot(2));
		assertEquals(0, g.getRobotChoice(2, new Card(1, 'O')));
		Qinza15 s = game("10J", "2O", "5D", "3L", "5O", "6J", "7D", "7J", "1O", "11D");
		assertEquals(1, s.getRobotChoice(1, new Card(5, 'O')));

		Qinza15 n = game("10J", "11O", "12D", "10L", "5J", "6J", "7D", "2J", "1O", "3D");
		// No card of 2J, 1O, 3D has a set against table values 8, 9, 10, 8, so the lowest value,
		// 1O at index 1, is picked.
		assertEquals(1, n.playRobot(2));
		assertEquals(0, n.getRobotChoice(2, new Card(1, 'O')));
	}

	@Test
	public void aGivenDeckDealsAlikeTwice() {
		Qinza15 first = new Qinza15();
		first.createTable(PLAYERS);
		first.startGame();
		// The first game's ten dealt cards, in deal order, become a short deck that both new games
		// deal identically.
		ArrayList<Card> deck = new ArrayList<Card>(first.getBattleField());
		deck.addAll(first.getPlayerCardsInHand(1));
		deck.addAll(first.getPlayerCardsInHand(2));
		Qinza15 a = new Qinza15();
		Qinza15 b = new Qinza15();
		a.createTableWithSpecificBoard(PLAYERS, deck);
		b.createTableWithSpecificBoard(PLAYERS, deck);
		a.startGame();
		b.startGame();
		assertEquals(first.getBattleField().toString(), a.getBattleField().toString());
		assertEquals(a.getBattleField().toString(), b.getBattleField().toString());
		assertEquals(a.getPlayerCardsInHand(1).toString(), b.getPlayerCardsInHand(1).toString());
		assertEquals(a.getPlayerCardsInHand(2).toString(), b.getPlayerCardsInHand(2).toString());
	}
}
