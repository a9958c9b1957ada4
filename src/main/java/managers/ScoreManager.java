package managers;

import models.TStates;

/**
 * Reads and writes the global score through DatabaseManager, which must be initialised before the
 * first getinstance call.
 */
public class ScoreManager {
	
	private static ScoreManager instance;
	
	private DatabaseManager mgr;
	
	private ScoreManager()
	{
		mgr = DatabaseManager.getInstance();
	}
	
	
	/**
	 * The manager instance
	 * @return
	 */
	public static ScoreManager getinstance()
	{
		if (instance == null)
			instance = new ScoreManager();
		return instance;
		
	}
	/**
	 * Get the current score of the player
	 * @return
	 */
	public int getMyCurrentScore()
	{
		return mgr.getGlobalScore();
	}
	
	/**
	 * Update the score using computed info and return the new score
	 * @param myScore
	 * @param bottoScore
	 * @return
	 */
	public int updateScore(int myScore, int bottoScore)
	{	
		int newScore = mgr.getGlobalScore();
		// A failed read gives -1; nothing is written then, so the stored score stays.
		if (newScore < 0)
			return newScore;
				
		int value = getWinScoreFor(myScore, bottoScore,getCoef());
		
		/**
		 * ***************Joker Freeze ***************************************
		 */
		if (JokerManager.getInstance().isjFreeze())
		{
			// An active freeze turns a loss into a gain, e.g. -26 becomes +26, and is used up by
			// this round.
			value = Math.abs(value);
			JokerManager.getInstance().consumptJoker(TStates.JOKER_FREEZE);
		}
		/**
		 * ********************************************************************
		 */
		newScore += value;
		// The stored score never goes below 0.
		if (newScore < 0)
			newScore = 0;
		mgr.setGlobalScore(newScore);
		
		return newScore;
	}

	/**
	 * Coefficient applied to the score difference
	 * @return
	 */
	private int getCoef() {
		return 2;
	}
	
	/**
	 * Compute the score of the winner according to the different score
	 * @param myScore
	 * @param bottoScore
	 * @param coef
	 * @return
	 */
	private int getWinScoreFor(int myScore, int bottoScore, int coef)
	{
		// Wins are scaled by coef and losses by coef*2/3, truncated toward zero. With coef 2:
		// 30-10 gives +40, and 10-30 gives -20*4/3 = -26.67, which becomes -26.
		int res = myScore - bottoScore;
		if (res>0) {
			res = res*coef;
		} else {
			res =(int) ( res *( (coef*2)/3.0 ) );
		}
		return res;
	}
	
//set the new score after bying a Joker with price
	public boolean byeJokerFor(int jokerPrice)
	{
		
		int score = getMyCurrentScore() - jokerPrice;
		// A purchase that would make the score negative is refused and nothing is written.
		if (score <0)
			return false;
		else
		{
			DatabaseManager mgr = DatabaseManager.getInstance();
			return mgr.setGlobalScore(score);
		}
	}
	
}
