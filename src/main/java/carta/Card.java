package carta;

/**
 * One of the 40 cards: number 1-7 or 10-12, type 'J', 'O', 'D' or 'L'. The two public fields are
 * all that is written to the online database, so a move reads back as the same card.
 */
public class Card {

	public int number;
	public char type;

	public Card(int number, char type)
	{
		this.number = number;
		this.type = type;
	}

	/**
	 * Value in a sum of fifteen: 1-7 as printed, 10 counts 8, 11 counts 9 and 12 counts 10.
	 */
	int value()
	{
		return number <= 7 ? number : number - 2;
	}

	/**
	 * Number then type, e.g. "7O": one text per card, the key of its drawable.
	 */
	@Override
	public String toString()
	{
		return "" + number + type;
	}
}
