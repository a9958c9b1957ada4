package com.lanrilin.carta.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanrilin.carta.R;

import managers.DatabaseManager;

/**
 * Starts the database, then its only button opens WinLoseActivity with fixed scores.
 */
public class Handler extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handler);
		
		// Get the application context and start the database
		DatabaseManager.init(getApplicationContext());
		
		// Set the onClickListener to the next button
		Button b = (Button) findViewById(R.id.next);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endGame();
			}
		});
	}
	
	protected void endGame() {
		// Create an Intent and launch the WinLoseActivity
		Intent wl = new Intent(this, WinLoseActivity.class); 
    	// Scores go as String extras, so they must be read back as strings.
    	wl.putExtra("score1", "50");
    	wl.putExtra("score2", "50");
       	startActivity(wl);
	}
}
