package tools;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.tagmanager.DataLayer;
import com.google.tagmanager.TagManager;

/**
 * Definition of some usefull tools
 *
 *
 */
public class Utils {
	
	
	/**
	 * Private constructor meant to prevent any instantiation
	 */
	private Utils()
	{
		
	}
	
	
	/**
	 * Push an event of opening a screen in analytic
	 * @param context
	 * @param screenName
	 */
	public static void pushOpenScreenEvent(Context context, String screenName) {
		EasyTracker tracker = EasyTracker.getInstance(context);
		// Sends category "screenName", with the screen name as action and "event" as label.
		tracker.send(MapBuilder.createEvent("screenName", screenName, "event", null).build());
	}

	/**
	 * Push an event of closing a screen to the Tag Manager data layer
	 * @param context
	 * @param screenName
	 */
    public static void pushCloseScreenEvent(Context context,String screenName){
    	// Close events go to the Tag Manager data layer, not the Analytics tracker, so they are
    	// recorded separately from open events.
    	TagManager tagManager = TagManager.getInstance(context);
			    DataLayer dataLayer = tagManager.getDataLayer();
			    dataLayer.push(DataLayer.mapOf("screenName", screenName, "event", "closeScreen"));
    }
	
    /**
     * Push the player type of a result of play to analytic
     * @param context
     * @param winLoseType
     * @param score
     */
    public static void pushResultEvent(Context context, String winLoseType, int score)
    {
		EasyTracker tracker = EasyTracker.getInstance(context);
		// Label is score mod 10 plus 1. 23 gives "result:4"; a negative score such as -3 gives
		// "result:-2", because Java's % keeps the sign.
		tracker.send(MapBuilder.createEvent("winLose", winLoseType,
				"result:" + ((score % 10) + 1), null).build());
    }
    /**
     * Push the type of quit for a runing game
     * @param context
     * @param quitType
     * @param round
     */
    public static void pushQuitTypeEvent(Context context, String quitType, int round)
    {
		EasyTracker tracker = EasyTracker.getInstance(context);
		// Label carries the round as given, e.g. 3 gives "round:3".
		tracker.send(MapBuilder.createEvent("QuitFromOnline", quitType,
				"round:" + round, null).build());
    }
}
