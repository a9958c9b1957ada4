/*
 * Result screen after an online game. It shows both players' names and scores from the extras.
 * ScoreManager folds the game into the global score, which is written back to Firebase under the
 * user's node. From that score it estimates a "Top N%" rank and bumps a win, loss or draw counter
 * in shared preferences. The change is shown as a signed, fading label while a background thread
 * counts the global score from old to new. Interstitial ads, sharing and the leaderboard link are
 * also wired here.
 */
package com.lanrilin.carta.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrilin.carta.R;

import java.util.HashMap;

import managers.ScoreManager;
import managers.SoundManager;

import tools.Params;
import tools.Utils;

public class WinLoseOnlineActivity extends Activity {
	
	/**
	 * Filled from shared preferences in onCreate; stays empty if no ID was stored.
	 */
	String userID="";

	Button rejouerBtn, menuBtn, shareBtn;
	ScoreManager scoreMgr;
	TextView message, playerName, playerScore, bottoName, bottoScore, globalScoreTxt, globalRankTxt;
	TextView globalScore, updateScore;
	private InterstitialAd interstitial;
	ImageView leaderboard;
	/**
	 * Reference to Params.GAME_LOCATION; user records live under its "users" child.
	 */
	Firebase fireGame;
	String rankTitle;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_lose_online_activity);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();       
			}
		});

		final Intent intentReplay = new Intent(this, GameActivity.class);
		intentReplay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		rejouerBtn = (Button) findViewById(R.id.replayBtn);
		// Hidden on this screen, though its listener is still attached.
		rejouerBtn.setVisibility(View.GONE);
		rejouerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(intentReplay);
				finish();
			}
		});
		
		menuBtn = (Button) findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		
		shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_score_title));
				// Builds the text from the score at click time; scoreMgr is assigned later in
				// onCreate, before any click can arrive.
				String content = getString(R.string.share_score_content) + " " +scoreMgr.getMyCurrentScore() + ".\n" + getString(R.string.share_score_link);
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,content);
				startActivity(Intent.createChooser(sharingIntent,getString(R.string.share_via)));
			}
		});
		
		playerName = (TextView)findViewById(R.id.playerName);
		bottoName = (TextView)findViewById(R.id.bottoName);
		bottoScore = (TextView)findViewById(R.id.bottoScore);
		playerScore = (TextView)findViewById(R.id.playerScore);
		message = (TextView)findViewById(R.id.gameOver);
		globalScore = (TextView) findViewById(R.id.GlobalScore);
		globalScoreTxt = (TextView) findViewById(R.id.GlobalScoreTxt);
		globalRankTxt = (TextView) findViewById(R.id.GlobalRankTxt);
		updateScore = (TextView) findViewById(R.id.updateScore);
		scoreMgr = ScoreManager.getinstance();

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String scorePlayer = extras.getString("score1");
			String scoreBotto = extras.getString("score2");
			String namePlayer = extras.getString("YOU");
			String nameBotto = extras.getString("BOTTO");
			
			playerName.setText(namePlayer);
			bottoName.setText(nameBotto);
			playerScore.setText(scorePlayer + " " + getString(R.string.entities));
			bottoScore.setText(scoreBotto + " " + getString(R.string.entities));
			int ms = Integer.parseInt(scorePlayer);
			int bs = Integer.parseInt(scoreBotto);
			// Read before updateScore so the difference is this game's change: old 500 and new 520
			// give +20 in the update label.
			int oldScore = scoreMgr.getMyCurrentScore();
			int newScore = scoreMgr.updateScore(ms, bs);
			// The same preferences file supplies the user ID and holds the win, loss and draw
			// counters.
			SharedPreferences sharedPref = getSharedPreferences("QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			
			// Firebase needs the application context set before a reference is created on the next
			// line.
			Firebase.setAndroidContext(this.getApplicationContext());
			fireGame = new Firebase(Params.GAME_LOCATION);
			
			userID = sharedPref.getString("MY_USER_ID", "");
			HashMap<String, Object> map = new HashMap<String, Object>();
			int score = scoreMgr.getMyCurrentScore();
			// updateChildren writes only "session" (cleared to an empty string) and "score",
			// leaving the user node's other children as they are.
			map.put("session", "");
			map.put("score", score);
			fireGame.child("users").child(userID).updateChildren(map);

			// Uses the rank estimate with a weighting constant of 6000, based on the already
			// updated score.
			showMyRank(6000, score);
			
			leaderboard = (ImageView) findViewById(R.id.leaderboard);
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake); 
			leaderboard.startAnimation(animation);
			leaderboard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WinLoseOnlineActivity.this, LeaderboardActivity.class);
					startActivity(intent);
				}
			});
			
			// Runs on its own thread, so onCreate continues while the displayed number counts.
			setGlobalScore(oldScore, newScore);
			
			int us = newScore - oldScore; // update score
			setUpdateColor(us);
			if (Integer.parseInt(scorePlayer) > Integer.parseInt(scoreBotto)) {
				message.setText(getResources().getString(R.string.winlose_win_message));
				message.setTextColor(-14513374);
				playSound(R.raw.success);
				// Each counter is read, incremented and committed synchronously; a missing key
				// starts from 0, so the first win stores 1.
				int res = sharedPref.getInt("STATS_WON", 0);
				editor.putInt("STATS_WON", ++res);
				editor.commit();
				Utils.pushResultEvent(this, "WIN", Integer.parseInt(scorePlayer));
			} else if (Integer.parseInt(scorePlayer) < Integer.parseInt(scoreBotto)){
				message.setText(getResources().getString(R.string.winlose_lose_message));
				message.setTextColor(Color.RED);
				playSound(R.raw.failed);
				int res = sharedPref.getInt("STATS_LOST", 0);
				editor.putInt("STATS_LOST", ++res);
				editor.commit();
				Utils.pushResultEvent(this, "LOSE", Integer.parseInt(scorePlayer));
			} else {
				message.setText(getResources().getString(R.string.winlose_draw_message));
				message.setTextColor(-10185235);
				int res = sharedPref.getInt("STATS_DRAW", 0);
				editor.putInt("STATS_DRAW", ++res);
				editor.commit();
				Utils.pushResultEvent(this, "EGAL", Integer.parseInt(scorePlayer));
			}			
		}
		setTextFonts();
		animateScore();
	}
	
	/**
	 * Turns a position into an ordinal label: 1, 2 and 3 get "st", "nd" and "rd", and any other
	 * value gets "th", so 4 shows "(4th)".
	 */
	protected void showMyRank(int mRank){
		String result = "";
		switch (mRank) {
		case 1:
			result = "1st";
			break;
		case 2:
			result = "2nd";
			break;
		case 3:
			result = "3rd";
			break;
		default:
			result = mRank + "th";
			break;
		}			
		globalRankTxt.setText("("+ result +")");
	}

	/*
	 * Estimation de la position du joueur dans le classement
	 * taux: un paramètre constant permettant de pondérer le top X%
	 * myScore: le score du joueur actuel
	 */
	protected void showMyRank(int taux, int myScore){
		// Maps the score to a percentage through an exponential curve. Score 0 gives 1 − e⁰ = 0,
		// so "Top 100%". A score of 6000 with taux 6000 gives 1 − e⁻¹ ≈ 0.632 → 63 → "Top 37%".
		// Higher scores approach "Top 1%". A negative score makes the product negative and the
		// result exceeds 100.
		int rank = 100 - (int) Math.floor((1 - Math.exp(-1 * myScore * 1d / taux)) * 100);
		
		globalRankTxt.setText("(Top "+ rank +"%)");
	}
	
    public void displayInterstitial() {
      // Guards show() so nothing is displayed if the ad is not ready.
      if (interstitial.isLoaded()) {
          interstitial.show();
        }
    }
    
	private void setUpdateColor(int score) {
		// Zero and positive changes get an explicit "+" and negatives keep their own minus: 20 →
		// "+20", 0 → "+0", −15 → "−15".
		String sign = (score >= 0) ? "+" : "";
		updateScore.setText(sign + score);
		if (score > 0){
			updateScore.setTextColor(getResources().getColor(R.color.update_win_color));
		} else if (score < 0){
			updateScore.setTextColor(getResources().getColor(R.color.update_lose_color));
		} else {
			updateScore.setTextColor(getResources().getColor(R.color.update_drawn_color));
		}
	}
	
	private void animateScore(){
	    // The update label waits 1000 ms, then rises 30 pixels while fading out over 1000 ms, and
	    // stays hidden afterwards.
	    AnimationSet set = new AnimationSet(true);
	    
	    TranslateAnimation ta = new TranslateAnimation(0, 0, 0f, -30.0f);
	    ta.setDuration(1000);
	    set.addAnimation(ta);
	    set.setDuration(1000);

	    AlphaAnimation aa = new AlphaAnimation(1f, 0f);
	    aa.setDuration(1000);
	    set.addAnimation(aa);
	    
	    set.setStartOffset(1000);
	    set.setFillAfter(true);
	    updateScore.startAnimation(set);
	}
	
	private void setGlobalScore(final int oldScore, final int newScore) {
		// Steps one unit every 50 ms, with both ends included, so 500 → 520 shows 21 values over
		// about a second. Equal scores take the else branch and show one value. Each value is
		// copied into the final j and posted with runOnUiThread, because views may only be changed
		// on the UI thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if(oldScore < newScore){
			    	for(int i=oldScore; i<=newScore; i++){
			    		try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			    		final int j = i;
			    		runOnUiThread(new Runnable() {
			    			@Override
			    			public void run() {
			    				globalScore.setText(j+"");
			    			}
			    		});
			    	}
		    	} else{
			    	for(int i=oldScore; i>=newScore; i--){
			    		try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			    		final int j = i;
			    		runOnUiThread(new Runnable() {
			    			@Override
			    			public void run() {
			    				globalScore.setText(j+"");
			    			}
			    		});
			    	}
		    	}
			}
		});
		t.start();
	}
	
	// StartSDK
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);  
		// The screen name matches the one sent on close in onStop, so the events pair up.
		Utils.pushOpenScreenEvent(this, "WinLose Online");
	}
	
	// StopSDK
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);  // Stop Analytics tracking
		Utils.pushCloseScreenEvent(this, "WinLose Online");
	}
	
	private void playSound(int sound){
		// Delegates to SoundManager with this activity, the raw resource id and 0.
		SoundManager.playSound(this, sound, 0);
	}
	
	private void setTextFonts() {
		// Set the Bubblegum Sans font
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/bubblegum_sans.ttf");
		message.setTypeface(tf);
		playerName.setTypeface(tf);
		bottoName.setTypeface(tf);
		playerScore.setTypeface(tf);
		bottoScore.setTypeface(tf);
		rejouerBtn.setTypeface(tf);
		menuBtn.setTypeface(tf);
		shareBtn.setTypeface(tf);
		globalScoreTxt.setTypeface(tf);
		globalRankTxt.setTypeface(tf);
		globalScore.setTypeface(tf);
	}
}
