/*
 * Shows the ten best scores from a Firebase users list and the current player's rank. onCreate
 * binds the twenty-two TextViews, then asks once for users ordered by score, keeping the last ten.
 * The callback sorts the records through a TreeMap keyed by zero-padded score strings and pads the
 * list to ten rows. It walks them in ascending order from slot 10 up to slot 1. The rank is the
 * ordinal of the row whose key equals the user ID saved in preferences; otherwise showMyRank
 * estimates a percentage from the local score.
 */
package com.lanrilin.carta.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.lanrilin.carta.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import managers.ScoreManager;

import tools.Params;

public class LeaderboardActivity extends Activity {
	
	//The leaderboard rank items
	TextView my_rank;
	/**
	 * Each name field has a matching score field; slots 1 to 3 use the first, second and third
	 * fields, slots 4 to 10 the numbered ones.
	 */
	TextView my_score;
	TextView first;
	TextView first_score;
	TextView second;
	TextView second_score;
	TextView third;
	TextView third_score;
	TextView name_4;
	TextView name_5;
	TextView name_6;
	TextView name_7;
	TextView name_8;
	TextView name_9;
	TextView name_10;
	TextView score_4;
	TextView score_5;
	TextView score_6;
	TextView score_7;
	TextView score_8;
	TextView score_9;
	TextView score_10;

	//The firebase to access the database
	Firebase fireGame;



	/**
	 * The views must be bound before the query is sent, since the callback writes to them.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard_view);
        
        //read the scores
        // get the rank items 
        my_rank = (TextView) findViewById(R.id.my_rank);
        my_score = (TextView) findViewById(R.id.my_score);
        first = (TextView) findViewById(R.id.first_name);
        second = (TextView) findViewById(R.id.second_name);
        third = (TextView) findViewById(R.id.third_name);
        name_4 = (TextView) findViewById(R.id.name_4);
        name_5 = (TextView) findViewById(R.id.name_5);
        name_6 = (TextView) findViewById(R.id.name_6);
        name_7 = (TextView) findViewById(R.id.name_7);
        name_8 = (TextView) findViewById(R.id.name_8);
        name_9 = (TextView) findViewById(R.id.name_9);
        name_10= (TextView) findViewById(R.id.name_10);
        
        first_score = (TextView) findViewById(R.id.first_score);
        second_score = (TextView) findViewById(R.id.second_score);
        third_score = (TextView) findViewById(R.id.third_score);
        score_4 = (TextView) findViewById(R.id.score_4);
        score_5 = (TextView) findViewById(R.id.score_5);
        score_6 = (TextView) findViewById(R.id.score_6);
        score_7 = (TextView) findViewById(R.id.score_7);
        score_8 = (TextView) findViewById(R.id.score_8);
        score_9 = (TextView) findViewById(R.id.score_9);
        score_10= (TextView) findViewById(R.id.score_10);
        
        //Contacting Firebase server
        Firebase.setAndroidContext(getApplicationContext());
		// The query below reads the users child sorted by each user's score and keeps the last
		// ten, which are the ten highest. It fires a single time rather than listening for
		// changes.
		fireGame = new Firebase(Params.GAME_LOCATION);
       
        // get top 10 scores
		fireGame.child("users").orderByChild("score").limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {		     
	        @Override
	        public void onDataChange(DataSnapshot snap) {
	        	// With no stored ID the default is an empty string, which equals no row key, so
	        	// the rank falls back to the percentage.
	        	SharedPreferences sharedPref = getSharedPreferences("QUINZA_GAME_PREFERENCES", MODE_PRIVATE);
	        	String userID = sharedPref.getString("MY_USER_ID", "");
	        	
	        	// read the data from firebase
	        	HashMap<String, Object> result = snap.getValue(HashMap.class);
	        	// No user records yet gives no value; the board then shows only empty rows.
	        	if (result == null)
	        		result = new HashMap<String, Object>();
	        	// A TreeMap orders its String keys lexically. The padded score at the front of
	        	// each key makes that order match the numeric order, from lowest to highest.
	        	TreeMap<String, Object[]> list = new TreeMap<String, Object[]>();
	        	Iterator<String> rit = result.keySet().iterator();
	        	while(rit.hasNext()) {
	        		String key = rit.next();
	        		String name = snap.child(key).child("name").getValue(String.class);
	        		long score = snap.child(key).child("score").getValue(Long.class);
	        		Object[] value = {name, score, key};
	        		// make a fixed-width string with 0 padding on the left
	        		String sscore = "";
	        		// Adds one zero for each power of ten, from 10^10 down, that the score does
	        		// not reach. For 345, j = 10 down to 3 give zero quotients, so eight zeros are
	        		// added and the result is "00000000345". Scores below 10^11 all come out 11
	        		// characters long.
	        		for(int j=10; j>0 && (int)(score/Math.pow(10,j))==0; j--)
	        			sscore+="0";
	        		sscore+=score;
	        		
	        		// The name and user key after the score keep two users with equal scores from
	        		// overwriting each other.
	        		list.put(sscore+"-"+name+"-"+key,value);
	        	}	
	        	// With fewer than ten users, empty rows whose keys sort before every score fill
	        	// the lowest slots; their null key matches no user ID.
	        	for(int p=list.size(); p<10; p++)
	        		list.put(" "+p, new Object[]{"", 0L, null});
	        	// Iterates in ascending key order, so the first row taken is the lowest score
	        	// shown.
	        	Iterator<String> it = list.keySet().iterator();
	        	//Then look for the current user rank
        		String rank = "";        	//initialising the rank to ""
        		//then display the top 10 users, lowest score first
	        	if(it.hasNext()) {
	        		// Slots fill from 10 upward; the empty rows above keep the best user in slot 1.
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		name_10.setText(name);
	        		score_10.setText(""+score);
	        		// Matched by the row's user key against the stored user ID; a later, higher
	        		// slot overwrites an earlier match.
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "10th";
	        		}
	        	}
	        	if(it.hasNext()) {
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		name_9.setText(name);
	        		score_9.setText(""+score);
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "9th";
	        		}
	        	}
	        	if(it.hasNext()) {
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		name_8.setText(name);
	        		score_8.setText(""+score);
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "8th";
	        		}
	        	}
	        	if(it.hasNext()) {
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		name_7.setText(name);
	        		score_7.setText(""+score);
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "7th";
	        		}
	        	}
	        	if(it.hasNext()) {
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		name_6.setText(name);
	        		score_6.setText(""+score);
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "6th";
	        		}
	        	}
	        	if(it.hasNext()) {
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		name_5.setText(name);
	        		score_5.setText(""+score);
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "5th";
	        		}
	        	}
	        	if(it.hasNext()) {
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		name_4.setText(name);
	        		score_4.setText(""+score);
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "4th";
	        		}
	        	}
	        	if(it.hasNext()) {
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		third.setText(name);
	        		third_score.setText(""+score);
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "3rd";
	        		}
	        	}
	        	if(it.hasNext()) {
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		second.setText(name);
	        		second_score.setText(""+score);
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "2nd";
	        		}
	        	}
	        	if(it.hasNext()) {
	        		String key = it.next();
	        		String name =  (String) list.get(key)[0];
	        		long score = (long) list.get(key)[1];
	        		first.setText(name);
	        		first_score.setText(""+score);
	        		if(userID.equals(list.get(key)[2])) {
	        			rank = "1st";
	        		}
	        	}
	        			   			  	        
	        	//Display the User score
	        	int mScore = ScoreManager.getinstance().getMyCurrentScore();
	        	// This value comes from ScoreManager, not from the Firebase data, so it can differ
	        	// from the score shown in the player's row.
	        	my_score.setText(""+mScore);
	        	// A non-empty rank means the player's key was found among the ten rows.
	        	if(!rank.equals(""))
	        		my_rank.setText(rank);
	        	else {
	        		// Example: a score of 3000 gives 1 - e^-0.5 ≈ 0.393. floor(39.3) is 39, so the
	        		// text reads "Top 61%".
	        		int rk = showMyRank(6000,mScore);
	        		my_rank.setText("Top "+ rk + "%");
	        	}
	        } 
		    @Override 
		    public void onCancelled(FirebaseError error) {
		    	// The rows keep whatever text the layout gave them; only a short toast tells the
		    	// user the read failed.
		    	Toast.makeText(getApplicationContext(), getString(R.string.connectionErrorText), Toast.LENGTH_SHORT).show();		    }
	    });
    }

	/**
	 * Maps a score to a percentage with 100 - floor((1 - e^(-score/taux)) * 100). With taux 6000:
	 * score 0 gives 100, 6000 gives 37, 12000 gives 14. Falls toward 0 as the score grows.
	 */
	protected int showMyRank(int taux, int myScore) {
		// Multiplying by 1. makes the division floating-point. Integer division would turn
		// 3000/6000 into 0 and always give 100.
		int rank = 100 - (int)(Math.floor((1-Math.exp((-myScore)*1./taux)) * 100));
		return rank;
		
	}
}
