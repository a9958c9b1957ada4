package managers;

import android.content.Context;

import java.sql.SQLException;

import models.TStates;

/**
 * Singleton owning the only DBHelper. init must run before getInstance, which returns null until
 * then.
 */
public class DatabaseManager {

	private static DatabaseManager instance;	
	private DBHelper helper;
	
	/**
	 * Init the manager
	 * @param ctx
	 */
	public static void init(Context ctx)
	{
		// Later calls keep the first helper and ignore their context.
		if (instance == null)
			instance = new DatabaseManager(ctx);
	}
	
	/**
	 * The manager instance
	 * @return
	 */
	public static DatabaseManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Private constructor
	 * @param ctx
	 */
	private DatabaseManager(Context ctx)
	{
		helper = new DBHelper(ctx);
	}
	
	
	/**
	 * The database helper instance
	 * @return
	 */
	private DBHelper getHelper()
	{
		return helper;
	}
	
	/**
	 * Get the global score of the application
	 * @return
	 */
	public int getGlobalScore()
	{
		// -1 is returned when the query throws.
		int score = -1;
		try {
			TStates res = getHelper().getStatesDao().queryForId(TStates.GLOBAL_SCORE);
			score = res.getValue();
		} catch (SQLException e) {
		}
		
		
		return score;
	}

	/**
	 * Set a new global score
	 * @param newScore
	 */
	public boolean setGlobalScore(int newScore)
	{
		// update matches by id, so this only changes the seeded GLOBAL_SCORE row. A failed
		// update returns false.
		boolean result = false;
		TStates state = new TStates(TStates.GLOBAL_SCORE, newScore);
		try {			
			getHelper().getStatesDao().update(state);
			result = true;
		} catch (SQLException e) {
		}
		return result;
	}
	
	/**
	 * Get the values of the jokers
	 * @param int jokerType
	 * 	TStates.JOKER_FREEZE
	 * 	TStates.JOKER_GOLDIFY
	 * 	TStates.JOKER_SHOW_HAND
	 * 	TStates.JOKER_TABLE
	 * @return
	 */
	public int getJoker(int jokerType)
	{
		try {
			TStates res = getHelper().getStatesDao().queryForId(jokerType);
			if (res != null)
				return res.getValue();
		} catch (SQLException e) {
		}
		// -1 means no row for that id, or a failed query.
		return -1;
	}

	/**
	 * Set the value of a joker
	 * @param int jokerType
	 * 	TStates.JOKER_FREEZE
	 * 	TStates.JOKER_GOLDIFY
	 * 	TStates.JOKER_SHOW_HAND
	 * 	TStates.JOKER_TABLE
	 * @param int value
	 * @return
	 */
	public boolean setJoker(int jokerType, int value)
	{
		boolean result = false;
		TStates state = new TStates(jokerType, value);
		// The unbraced if governs the try, so other types never write and the method returns
		// false.
		if (jokerType == TStates.JOKER_FREEZE
				|| jokerType == TStates.JOKER_GOLDIFY
				|| jokerType == TStates.JOKER_SHOW_HAND
				|| jokerType == TStates.JOKER_TABLE)
		
		try {
			getHelper().getStatesDao().update(state);
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
