package carta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fishing game of fifteen for two players, numbered 1 and 2 in the order of the names given
 * to createTable. A card takes the battle-field cards whose values with its own make 15.
 */
public class Qinza15 {

	private static final int FIFTEEN = 15;
	private static final char[] TYPES = { 'J', 'O', 'D', 'L' };
	private static final int[] NUMBERS = { 1, 2, 3, 4, 5, 6, 7, 10, 11, 12 };

	/**
	 * The player who made the last take, 0 before any.
	 */
	public int lastWin;

	private List<String> players;
	private ArrayList<Card> deck;
	private ArrayList<Card> battleField = new ArrayList<Card>();
	private ArrayList<Card> cardsInAction = new ArrayList<Card>();
	private List<ArrayList<Card>> hands = new ArrayList<ArrayList<Card>>();
	private List<ArrayList<Card>> piles = new ArrayList<ArrayList<Card>>();
	private int[] escobas = new int[2];
	private int playerTurn;

	/**
	 * Two players and a new shuffled deck of the 40 cards.
	 */
	public void createTable(List<String> players)
	{
		ArrayList<Card> cards = new ArrayList<Card>();
		for (char type : TYPES)
			for (int number : NUMBERS)
				cards.add(new Card(number, type));
		Collections.shuffle(cards);
		createTableWithSpecificBoard(players, cards);
	}

	/**
	 * Two players and the given cards, dealt in that order, so two devices deal alike.
	 */
	public void createTableWithSpecificBoard(List<String> players, List<Card> cards)
	{
		this.players = new ArrayList<String>(players);
		deck = new ArrayList<Card>(cards);
		battleField.clear();
		cardsInAction.clear();
		hands.clear();
		piles.clear();
		for (int p = 0; p < 2; p++) {
			hands.add(new ArrayList<Card>());
			piles.add(new ArrayList<Card>());
		}
		escobas = new int[2];
		lastWin = 0;
		playerTurn = 0;
	}

	public String getPlayerName(int player)
	{
		return players.get(player - 1);
	}

	/**
	 * Four cards face up on the battle field, three to each player, player 1 to play.
	 */
	public void startGame()
	{
		for (int i = 0; i < 4; i++)
			battleField.add(deck.remove(0));
		deal();
		playerTurn = 1;
		lastWin = 0;
	}

	/**
	 * Deals three new cards to each player; false once the deck is empty.
	 */
	public boolean nextRound()
	{
		if (deck.isEmpty())
			return false;
		deal();
		return true;
	}

	private void deal()
	{
		for (ArrayList<Card> hand : hands)
			for (int i = 0; i < 3 && !deck.isEmpty(); i++)
				hand.add(deck.remove(0));
	}

	/**
	 * Each set of battle-field cards whose values with the card's make 15, its cards in
	 * battle-field order, the sets in the same order for the same table.
	 */
	public ArrayList<ArrayList<Card>> getCombinations(Card card)
	{
		ArrayList<ArrayList<Card>> result = new ArrayList<ArrayList<Card>>();
		collect(0, FIFTEEN - card.value(), new ArrayList<Card>(), result);
		return result;
	}

	private void collect(int from, int rest, ArrayList<Card> set, ArrayList<ArrayList<Card>> result)
	{
		if (rest == 0 && !set.isEmpty()) {
			result.add(new ArrayList<Card>(set));
			return;
		}
		for (int i = from; i < battleField.size(); i++) {
			Card c = battleField.get(i);
			if (c.value() <= rest) {
				set.add(c);
				collect(i + 1, rest - c.value(), set, result);
				set.remove(set.size() - 1);
			}
		}
	}

	/**
	 * Plays the player's card with the number and type given. With sets, set choice and the card
	 * go to the player's pile; without, the card joins the battle field. The turn then passes.
	 */
	public void playCard(int player, Card card, int choice)
	{
		ArrayList<Card> hand = hands.get(player - 1);
		Card played = card;
		for (Card c : hand) {
			if (c.number == card.number && c.type == card.type) {
				played = c;
				break;
			}
		}
		hand.remove(played);

		ArrayList<ArrayList<Card>> sets = getCombinations(played);
		cardsInAction = new ArrayList<Card>();
		cardsInAction.add(played);
		if (sets.isEmpty()) {
			battleField.add(played);
		} else {
			ArrayList<Card> taken = sets.get(choice);
			battleField.removeAll(taken);
			cardsInAction.addAll(taken);
			piles.get(player - 1).addAll(cardsInAction);
			lastWin = player;
			if (battleField.isEmpty())
				escobas[player - 1]++;
		}
		playerTurn = other(player);
	}

	/**
	 * Every battle-field card goes to the player's pile; this is no escoba.
	 */
	public void winBattleFieldInFavorOfPlayer(int player)
	{
		if (player < 1)
			return;
		piles.get(player - 1).addAll(battleField);
		battleField.clear();
	}

	/**
	 * 1 for each escoba, 1 for more cards, 1 for more 'O' cards, 1 for each 7 of 'O' and 1 for
	 * more sevens, on the piles as they stand. A tie gives that point to nobody.
	 */
	public int getScore(int player)
	{
		ArrayList<Card> mine = piles.get(player - 1);
		ArrayList<Card> theirs = piles.get(other(player) - 1);
		int score = escobas[player - 1];
		if (mine.size() > theirs.size())
			score++;
		if (count(mine, 0, 'O') > count(theirs, 0, 'O'))
			score++;
		score += count(mine, 7, 'O');
		if (count(mine, 7, ' ') > count(theirs, 7, ' '))
			score++;
		return score;
	}

	/**
	 * Cards of that number (0: any) and that type (' ': any).
	 */
	private int count(List<Card> cards, int number, char type)
	{
		int n = 0;
		for (Card c : cards)
			if ((number == 0 || c.number == number) && (type == ' ' || c.type == type))
				n++;
		return n;
	}

	/**
	 * Index in the player's hand of the card whose largest set takes most cards, else of the
	 * lowest-valued card.
	 */
	public int playRobot(int player)
	{
		ArrayList<Card> hand = hands.get(player - 1);
		int best = 0;
		int most = 0;
		for (int i = 0; i < hand.size(); i++) {
			ArrayList<ArrayList<Card>> sets = getCombinations(hand.get(i));
			for (ArrayList<Card> set : sets) {
				if (set.size() > most) {
					most = set.size();
					best = i;
				}
			}
			if (sets.isEmpty() && most == 0 && hand.get(i).value() < hand.get(best).value())
				best = i;
		}
		return best;
	}

	/**
	 * Index of the card's largest set, 0 when it has none.
	 */
	public int getRobotChoice(int player, Card card)
	{
		ArrayList<ArrayList<Card>> sets = getCombinations(card);
		int choice = 0;
		for (int i = 1; i < sets.size(); i++)
			if (sets.get(i).size() > sets.get(choice).size())
				choice = i;
		return choice;
	}

	private int other(int player)
	{
		return player == 1 ? 2 : 1;
	}

	public int getPlayerTurn()
	{
		return playerTurn;
	}

	public ArrayList<Card> getPlayerCardsInHand(int player)
	{
		return hands.get(player - 1);
	}

	public ArrayList<Card> getBattleField()
	{
		return battleField;
	}

	public void setBattleField(ArrayList<Card> battleField)
	{
		this.battleField = battleField;
	}

	public List<Card> getCardsInAction()
	{
		return cardsInAction;
	}
}
