/*
 * ORMLite row that holds one integer value per state key, with the key itself as the primary id.
 */
package models;

import com.j256.ormlite.field.DatabaseField;

public class TStates {

	public static String TYPE = "type";
	public static String VALUE = "value";
	
	/**
	 * Ids of the seeded rows. They must stay distinct, because type is the primary key and
	 * DatabaseManager looks rows up by it.
	 */
	public static final int GLOBAL_SCORE = 1;
	public static final int JOKER_FREEZE = 3;
	public static final int JOKER_GOLDIFY = 5;
	public static final int JOKER_SHOW_HAND = 4;
	public static final int JOKER_TABLE = 2;
	
	@DatabaseField(id=true)
	private int type;
	@DatabaseField
	private int value;
	
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
	
	public TStates()
	{
		
	}
	public TStates(int type, int value)
	{
		this.type = type;
		this.value =value;
	}
	
}
