package models;

import com.j256.ormlite.field.DatabaseField;

/**
 * One row per game. DBHelper creates the table beside TStates.
 */
public class TGames {

	@DatabaseField(generatedId=true)
	private int id;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public TGames()
	{

	}
}
