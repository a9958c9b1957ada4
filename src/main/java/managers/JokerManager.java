/*
 * Tracks how many of each of the four jokers the player owns and which ones are armed. Counts are
 * read from DatabaseManager once, when the single instance is built, and each change to a count is
 * saved through setJoker. The armed flags live only in memory. activateJocker spends one joker and
 * arms it, and a caller such as ScoreManager later clears the flag with consumptJoker. byeJoker
 * adds bought jokers to a count.
 */
package managers;

import models.TStates;

public class JokerManager {
	

	/**
	 * Singleton
	 */
	private static JokerManager instance;
	
	/**
	 * Armed flags. Each is true from a successful activation until consumptJoker clears it, and
	 * while it is set the same joker cannot be activated again.
	 */
	private boolean jFreeze;
	private boolean jGoldify;
	private boolean jShowHand;
	private boolean jTable;
	private final int JOKER_SHOW_HAND_PRICE = 500;
	private final int JOKER_GOLDIFY_PRICE = 500;
	private final int JOKER_FREEZE_PRICE = 300;
	private final int JOKER_TABLE_PRICE = 300;
	/**
	 * Cached counts. Each is -1 if its stored row could not be read, and then activation refuses
	 * it.
	 */
	private int joker_freeze;
	private int joker_show_hand;
	private int joker_goldify;
	private int joker_table;
	
	public static JokerManager getInstance()
	{
		if (instance == null)
			instance = new JokerManager();
		return instance;
	}
	
	
	public JokerManager()
	{
		
		// DatabaseManager.init must have run before this, since mgr is used without a null check.
		DatabaseManager mgr = DatabaseManager.getInstance();
		joker_freeze = mgr.getJoker(TStates.JOKER_FREEZE);
		joker_show_hand = mgr.getJoker(TStates.JOKER_SHOW_HAND);
		joker_goldify = mgr.getJoker(TStates.JOKER_GOLDIFY);
		joker_table = mgr.getJoker(TStates.JOKER_TABLE);
		
	}

	public int getJokerNumber(int jokerType)
	{
		switch (jokerType) {
		case TStates.JOKER_FREEZE:
			return joker_freeze;
		case TStates.JOKER_SHOW_HAND:
			return joker_show_hand;
		case TStates.JOKER_GOLDIFY:
			return joker_goldify;
		case TStates.JOKER_TABLE:
			return joker_table;
			
		default:
			return -1;
		}
		
		
	}
	
	public boolean activateJocker(int jokerType)
	{
		boolean result = false;
		DatabaseManager mgr = DatabaseManager.getInstance();
		
		
		if (jokerType == TStates.JOKER_FREEZE) {
			// Example: with 5 freezes and none armed, the count drops to 4, is saved, and the call
			// returns true. A second call before consumptJoker returns false and leaves 4. If the
			// save fails, the count in memory is still lowered, but the flag stays unset and the
			// call returns false.
			if (joker_freeze >0 && !jFreeze) {
				joker_freeze--;
				if (mgr.setJoker(TStates.JOKER_FREEZE, joker_freeze))
					jFreeze = true;
				result = jFreeze;
			}
			
		} else if (jokerType == TStates.JOKER_TABLE) {
			if (joker_table >0 && !jTable) {
				joker_table--;
				if (mgr.setJoker(TStates.JOKER_TABLE, joker_table))
					jTable = true;
				result = jTable;
			}
		} else if (jokerType == TStates.JOKER_SHOW_HAND) {
			if (joker_show_hand >0 && !jShowHand) {
				joker_show_hand--;
				if (mgr.setJoker(TStates.JOKER_SHOW_HAND, joker_show_hand))
					jShowHand = true;
				result = jShowHand;
			}
		} else if (jokerType == TStates.JOKER_GOLDIFY) {
			if (joker_goldify >0 && !jGoldify) {
				joker_goldify--;
				if (mgr.setJoker(TStates.JOKER_GOLDIFY, joker_goldify))
					jGoldify = true;
				result = jGoldify;
			}
		}
		
		
		return result;
	}
	
	public boolean isjShowHand() {
		return jShowHand;
	}
	public void setjShowHand(boolean jShowHand) {
		this.jShowHand = jShowHand;
	}
	public boolean isjTable() {
		return jTable;
	}
	public boolean isjGoldify() {
		return jGoldify;
	}
	public void setjGoldify(boolean jGoldify) {
		this.jGoldify = jGoldify;
	}
	public boolean isjFreeze() {
		return jFreeze;
	}
	
	/**
	 * Clears only the armed flag, since the count was already lowered at activation. Unknown types
	 * do nothing.
	 */
	public void consumptJoker(int joker)
	{
		switch (joker) {
		case TStates.JOKER_SHOW_HAND:
			jShowHand = false;
			break;
		case TStates.JOKER_GOLDIFY:
			jGoldify = false;
			break;
		case TStates.JOKER_FREEZE:
			jFreeze = false;
			break;
		case TStates.JOKER_TABLE:
			jTable = false;
			break;

		default:
			break;
		}
	}
	
	public int getJokerPrice(int joker)
	{
		switch (joker) {
		case TStates.JOKER_SHOW_HAND:
			return JOKER_SHOW_HAND_PRICE;
		case TStates.JOKER_GOLDIFY:
			return JOKER_GOLDIFY_PRICE;
		case TStates.JOKER_FREEZE:
			return JOKER_FREEZE_PRICE;
		case TStates.JOKER_TABLE:
			return JOKER_TABLE_PRICE;

		default:
			return 0;
		}
	}
	
	/**
	 * Adds nb to the count and saves it. The result of setJoker is ignored, so every known type
	 * returns true and only an unknown type returns false. Example: a count of -1 from a failed
	 * read plus an nb of 3 gives 2.
	 */
	public boolean byeJoker(int joker, int nb)
	{
		
		DatabaseManager mgr = DatabaseManager.getInstance();
		switch (joker) {
		case TStates.JOKER_SHOW_HAND:
			joker_show_hand+=nb;
			mgr.setJoker(TStates.JOKER_SHOW_HAND, joker_show_hand);
			return true;
		case TStates.JOKER_GOLDIFY:
			joker_goldify+=nb;
			mgr.setJoker(TStates.JOKER_GOLDIFY, joker_goldify);
			return true;
		case TStates.JOKER_FREEZE:
			joker_freeze+=nb;
			mgr.setJoker(TStates.JOKER_FREEZE, joker_freeze);
			return true;
		case TStates.JOKER_TABLE:
			joker_table+=nb;
			mgr.setJoker(TStates.JOKER_TABLE, joker_table);
			return true;

		default:
			break;
		}
		
		return false;
	}
	
}
