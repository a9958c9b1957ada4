/*
 * End screen for an offline game. It reads both final scores as strings from the intent extras and
 * shows them. It compares them to pick the win, lose or draw message, its color, a sound and the
 * reported result event. An interstitial ad is requested at creation and shown by its listener as
 * soon as it loads. Replay starts GameActivity and menu just finishes this screen. The updateScore
 * label drifts up and fades out after a short delay.
 */
package com.lanrilin.carta.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrilin.carta.R;

import managers.ScoreManager;
import managers.SoundManager;

import tools.Utils;

public class WinLoseActivity extends Activity {
	
	Button rejouerBtn, menuBtn;
	ScoreManager scoreMgr;
	TextView message, playerName, playerScore, bottoName, bottoScore, globalScoreTxt, globalScore, updateScore;
	/**
	 * Created and requested in onCreate; displayInterstitial shows it once the listener reports it
	 * loaded.
	 */
	private InterstitialAd interstitial;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_lose_activity);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// Shows the ad as soon as it has loaded rather than waiting for a user action.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();       
			}
		});

		final Intent intentReplay = new Intent(this, GameActivity.class);
		// With CLEAR_TOP, an existing GameActivity in the task gets the activities above it
		// removed; finishing this screen afterwards keeps it off the back stack.
		intentReplay.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		rejouerBtn = (Button) findViewById(R.id.replayBtn);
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
		
		playerName = (TextView)findViewById(R.id.playerName);
		bottoName = (TextView)findViewById(R.id.bottoName);
		bottoScore = (TextView)findViewById(R.id.bottoScore);
		playerScore = (TextView)findViewById(R.id.playerScore);
		message = (TextView)findViewById(R.id.gameOver);
		globalScore = (TextView) findViewById(R.id.GlobalScore);
		globalScoreTxt = (TextView) findViewById(R.id.GlobalScoreTxt);
		updateScore = (TextView) findViewById(R.id.updateScore);
		
		// Without extras, no scores or message are set; only the fonts and the animation are
		// applied.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String scorePlayer = extras.getString("score1");
			String scoreBotto = extras.getString("score2");
			
			playerScore.setText(scorePlayer + " " + getString(R.string.entities));
			bottoScore.setText(scoreBotto + " " + getString(R.string.entities));

			// Both extras must be decimal integer strings; Integer.parseInt throws
			// NumberFormatException on null or non-numeric text.
			if (Integer.parseInt(scorePlayer) > Integer.parseInt(scoreBotto)) {
				message.setText(getResources().getString(R.string.winlose_win_message));
				message.setTextColor(-14513374);
				playSound(R.raw.success);
				Utils.pushResultEvent(this, "WIN", Integer.parseInt(scorePlayer));
			} else if (Integer.parseInt(scorePlayer) < Integer.parseInt(scoreBotto)){
				message.setText(getResources().getString(R.string.winlose_lose_message));
				message.setTextColor(Color.RED);
				playSound(R.raw.failed);
				Utils.pushResultEvent(this, "LOSE", Integer.parseInt(scorePlayer));
			} else {
				message.setText(getResources().getString(R.string.winlose_draw_message));
				message.setTextColor(-10185235);
				Utils.pushResultEvent(this, "EGAL", Integer.parseInt(scorePlayer));
			}
		}
		setTextFonts();
		animateScore();
	}
	
    public void displayInterstitial() {
      // Guards show() so nothing is displayed if the ad is not ready.
      if (interstitial.isLoaded()) {
          interstitial.show();
        }
    }
   
	private void animateScore(){
	    // With true, the translation and fade share one interpolator. The label waits 1000 ms,
	    // then moves up 30 pixels while fading from opaque to transparent over 1000 ms.
	    // setFillAfter keeps it hidden at the end.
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
	
	// StartSDK
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);  
		Utils.pushOpenScreenEvent(this, "WinLose");
	}
	
	// StopSDK
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);  // Stop Analytics tracking
		Utils.pushCloseScreenEvent(this, "WinLose");
	}
	
	private void playSound(int sound){
		// Delegates to SoundManager with this activity as context, the raw resource id and a third
		// argument of 0.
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
		globalScoreTxt.setTypeface(tf);
		globalScore.setTypeface(tf);
	}
}
