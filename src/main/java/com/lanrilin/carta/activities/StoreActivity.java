/*
 * Store screen where the player spends their current score on four kinds of joker. Each buy button
 * calls byeJoker for its kind and then update. byeJoker asks ScoreManager to take the joker's
 * price and adds one joker through JokerManager only if that succeeds. update rereads the score,
 * the joker counts and the prices from both singletons. It enables only the buttons the player can
 * afford. onStart and onStop report the screen to analytics.
 */
package com.lanrilin.carta.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanrilin.carta.R;

import managers.JokerManager;
import managers.ScoreManager;

import models.TStates;

import tools.Utils;

public class StoreActivity extends Activity{

	/**
	 * One buy button per joker kind; their enabled state is recomputed by update after every
	 * purchase attempt.
	 */
	Button jHandButton, jFreezeButton, jTableButton, jGoldifyButton;
	TextView jHandTitle, jFreezeTitle, jTableTitle, jGoldifyTitle;
	TextView jHandSubTitle, jFreezeSubTitle, jTableSubTitle, jGoldifySubTitle;
	TextView jHandPrice, jFreezePrice, jTablePrice, jGoldifyPrice;
	TextView jHandNum, jFreezeNum, jTableNum, jGoldifyNum;
	TextView scoreTxt, score;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);
		
		scoreTxt = (TextView) findViewById(R.id.StoreGlobalScoreTxt);
		score = (TextView) findViewById(R.id.StoreGlobalScore);
		
		jHandTitle = (TextView) findViewById(R.id.jHandTitle);
		jFreezeTitle = (TextView) findViewById(R.id.jFreezeTitle);
		jTableTitle = (TextView) findViewById(R.id.jTableTitle);
		jGoldifyTitle = (TextView) findViewById(R.id.jGoldifyTitle);
		
		jHandSubTitle = (TextView) findViewById(R.id.jHandSubTitle);
		jFreezeSubTitle = (TextView) findViewById(R.id.jFreezeSubTitle);
		jTableSubTitle = (TextView) findViewById(R.id.jTableSubTitle);
		jGoldifySubTitle = (TextView) findViewById(R.id.jGoldifySubTitle);
		
		jHandNum = (TextView) findViewById(R.id.jHandNumber);
		jFreezeNum = (TextView) findViewById(R.id.jFreezeNumber);
		jTableNum = (TextView) findViewById(R.id.jTableNumber);
		jGoldifyNum = (TextView) findViewById(R.id.jGoldifyNumber);
		
		jHandPrice = (TextView) findViewById(R.id.jHandPrice);
		jFreezePrice = (TextView) findViewById(R.id.jFreezePrice);
		jTablePrice = (TextView) findViewById(R.id.jTablePrice);
		jGoldifyPrice = (TextView) findViewById(R.id.jGoldifyPrice);

		jHandButton = (Button) findViewById(R.id.jHandBtn);
		jFreezeButton = (Button) findViewById(R.id.jFreezeBtn);
		jTableButton = (Button) findViewById(R.id.jTableBtn);
		jGoldifyButton = (Button) findViewById(R.id.jGoldifyBtn);

		// Each listener refreshes after the purchase attempt, whether or not it went through, so
		// the shown score, counts and enabled buttons always match the managers.
		jHandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				byeJoker(TStates.JOKER_SHOW_HAND);
				update();
			}
		});
		jFreezeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				byeJoker(TStates.JOKER_FREEZE);
				update();
			}
		});
		jTableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				byeJoker(TStates.JOKER_TABLE);
				update();
			}
		});
		jGoldifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				byeJoker(TStates.JOKER_GOLDIFY);
				update();
			}
		});
		// Both calls need the views looked up above; update runs last so the screen opens with
		// current values instead of layout defaults.
		setTypeFace();
		update();
	}
	
	/**
	 * The joker count grows only when byeJokerFor returns true, so a refused debit leaves the
	 * count unchanged; each call buys exactly one unit.
	 */
	protected void byeJoker(int joker){
		ScoreManager smgr = ScoreManager.getinstance();
		JokerManager jmgr = JokerManager.getInstance();
		if(smgr.byeJokerFor(jmgr.getJokerPrice(joker))){
			jmgr.byeJoker(joker, 1);
		}
	}
	
	/**
	 * Holds no cached state: every call reads all values fresh from the two singletons, which
	 * makes it safe to call after any change.
	 */
	private void update(){
		ScoreManager smgr = ScoreManager.getinstance();
		JokerManager jmgr = JokerManager.getInstance();
		
		score.setText(""+smgr.getMyCurrentScore());

		jHandNum.setText("" + jmgr.getJokerNumber(TStates.JOKER_SHOW_HAND));
		jFreezeNum.setText("" + jmgr.getJokerNumber(TStates.JOKER_FREEZE));
		jTableNum.setText("" + jmgr.getJokerNumber(TStates.JOKER_TABLE));
		jGoldifyNum.setText("" + jmgr.getJokerNumber(TStates.JOKER_GOLDIFY));
		
		jHandPrice.setText("" + jmgr.getJokerPrice(TStates.JOKER_SHOW_HAND));
		jTablePrice.setText("" + jmgr.getJokerPrice(TStates.JOKER_TABLE));
		jFreezePrice.setText("" + jmgr.getJokerPrice(TStates.JOKER_FREEZE));
		jGoldifyPrice.setText("" + jmgr.getJokerPrice(TStates.JOKER_GOLDIFY));
		
		// A button is enabled when the score is at least the price, so an equal score suffices:
		// with a price of 100, a score of 100 enables it and 99 disables it.
		int score = smgr.getMyCurrentScore();
		jFreezeButton.setEnabled(score >= jmgr.getJokerPrice(TStates.JOKER_FREEZE));
		jTableButton.setEnabled(score >= jmgr.getJokerPrice(TStates.JOKER_TABLE));
		jHandButton.setEnabled(score >= jmgr.getJokerPrice(TStates.JOKER_SHOW_HAND));
		jGoldifyButton.setEnabled(score >= jmgr.getJokerPrice(TStates.JOKER_GOLDIFY));
	}
	
	/**
	 * Loads the font from the app assets on each call and applies it to every label and button of
	 * the store.
	 */
	private void setTypeFace() {
		// Set the Reno_Casino font
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/reno_casino_font.ttf");
		scoreTxt.setTypeface(tf);
		score.setTypeface(tf);
		
		jHandTitle.setTypeface(tf);
		jFreezeTitle.setTypeface(tf);
		jTableTitle.setTypeface(tf);
		jGoldifyTitle.setTypeface(tf);
		
		jHandSubTitle.setTypeface(tf);
		jFreezeSubTitle.setTypeface(tf);
		jTableSubTitle.setTypeface(tf);
		jGoldifySubTitle.setTypeface(tf);
		
		jHandNum.setTypeface(tf);
		jFreezeNum.setTypeface(tf);
		jTableNum.setTypeface(tf);
		jGoldifyNum.setTypeface(tf);
		
		jHandPrice.setTypeface(tf);
		jFreezePrice.setTypeface(tf);
		jTablePrice.setTypeface(tf);
		jGoldifyPrice.setTypeface(tf);

		jHandButton.setTypeface(tf);
		jFreezeButton.setTypeface(tf);
		jTableButton.setTypeface(tf);
		jGoldifyButton.setTypeface(tf);
	}
	
	// StartSDK
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);  
		// The screen name passed here matches the one sent on close in onStop, so the open and
		// close events pair up.
		Utils.pushOpenScreenEvent(this, "Store");
	}
	
	// StopSDK
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);  // Stop Analytics tracking
		Utils.pushCloseScreenEvent(this, "Store");
	}

}
