/*
 * Opens the app's SQLite database through ORMLite and hands out cached DAOs for the TStates and
 * TGames tables. When the database is first created, onCreate builds both tables and seeds one
 * TStates row per key: a global score of 0 and a count of 5 for each of the four joker types. Each
 * getter builds its DAO on the first call and reuses it after that. If building it throws, the
 * error is printed, null is returned, and the next call tries again.
 */
package managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import models.TGames;
import models.TStates;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "quinzaDB15";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The data access object used to interact with the Sqlite database to do C.R.U.D operations.
	 */
	private Dao<TStates, Integer> statesDao = null;

	private Dao<TGames,Integer> gamesDao = null;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, TStates.class);
			TableUtils.createTable(connectionSource, TGames.class);

			// These seeded rows are the only ones DatabaseManager reads and writes. It changes
			// them with update by id and never inserts, so a missing row stays missing.
			getStatesDao().create(new TStates(TStates.GLOBAL_SCORE, 0));
			getStatesDao().create(new TStates(TStates.JOKER_FREEZE, 5));
			getStatesDao().create(new TStates(TStates.JOKER_SHOW_HAND, 5));
			getStatesDao().create(new TStates(TStates.JOKER_GOLDIFY, 5));
			getStatesDao().create(new TStates(TStates.JOKER_TABLE, 5));

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		
	}
	public Dao<TStates, Integer> getStatesDao() 
	{
        if ( statesDao == null ) 
        {
        	try 
        	{
        			statesDao = getDao(TStates.class);
        	} 
        	catch(SQLException e) 
        	{
                    // Log errors.
        		e.printStackTrace();
        	}
        }

        return statesDao;
	}


	public Dao<TGames, Integer> getGamesDao() {
		if (gamesDao==null) {
			try 
            {
            		gamesDao = getDao(TGames.class);
            } 
            catch(SQLException e) 
            {
                    // Log errors.
            		e.printStackTrace();
            }
		}
		return gamesDao;
	}

}
