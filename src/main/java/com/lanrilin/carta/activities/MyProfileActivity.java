/*
 * Shows the player's profile from the "QUINZA_GAME_PREFERENCES" store: the saved username, the
 * current score from ScoreManager, the win, loss and resign counters, and a sound switch. onCreate
 * reads the preferences once, fills the views, and sets up three click handlers. One opens a
 * dialog that rewrites MY_USERNAME, one opens LeaderboardActivity, and one flips SOUND_STATUS
 * through updateSoundStatus. Each write uses commit, so the new value is saved before the view
 * changes.
 */
package com.lanrilin.carta.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanrilin.carta.R;

import managers.ScoreManager;

import tools.Utils;

public class MyProfileActivity extends Activity {

	TextView username;
	TextView score;
	
	TextView stats_total;
	TextView stats_won;
	TextView stats_lost;
	TextView stats_resigned;
	
	Button usernameBtn;
	Button leaderboard;
	ImageView sound;
	TextView soundStatusTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);

		username = (TextView) findViewById(R.id.username);
		score = (TextView) findViewById(R.id.my_profile_score);
		sound = (ImageView) findViewById(R.id.sound);
		soundStatusTitle = (TextView) findViewById(R.id.SoundStatusTitle);
		
		stats_total = (TextView) findViewById(R.id.my_profile_total);
		stats_won = (TextView) findViewById(R.id.my_profile_won);
		stats_lost = (TextView) findViewById(R.id.my_profile_lost);
		stats_resigned = (TextView) findViewById(R.id.my_profile_resigned);
		final SharedPreferences sharedPref = getSharedPreferences("QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE);
		// The name is read only once. Later, the dialog copies its text from the username view
		// instead, so a rename made here shows up when the dialog is opened again.
		final String name = sharedPref.getString("MY_USERNAME", "");
		username.setText(name);
		
		usernameBtn = (Button) findViewById(R.id.usernameBtn);
		usernameBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Have to ask user for his name				
				final Dialog dialog = new Dialog(MyProfileActivity.this, R.style.NewDialog);
				// Back and outside taps cannot close the dialog, so it can only be closed with the
				// ok button.
				dialog.setCancelable(false);
				dialog.setContentView(R.layout.alert_dialog_username_view);
				
				TextView message = (TextView) dialog.findViewById(R.id.alert_message);
				TextView title = (TextView) dialog.findViewById(R.id.alert_title);
				final Typeface tfm = Typeface.createFromAsset(MyProfileActivity.this.getAssets(), "fonts/bubblegum_sans.ttf");
				message.setTypeface(tfm);
				title.setTypeface(tfm);
				final Button ok = (Button) dialog.findViewById(R.id.alert_ok);
				final TextView input = (TextView) dialog.findViewById(R.id.usernameTxt);
				
				// Lets set the current username inside input
				input.setText(username.getText());
				
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Ok Button pushed
						String name = input.getText().toString().trim();
						// Empty or all-space input keeps the old name: nothing is saved and the
						// view is unchanged, but the dialog still closes. The menu screen behaves
						// differently and picks a guest name in this case.
						if (!name.equals("")) {

							// Lets save new modified username to Preferences
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString("MY_USERNAME", name);
							editor.commit();

							// Lets present new username
							username.setText(name);
						}

						dialog.dismiss();
					}				
				});

				dialog.show();
								
			}
		});
		
		leaderboard = (Button) findViewById(R.id.leaderboardBtn);
		leaderboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// LeaderBoard Button Pushed - Diplay Activity
				Intent leaderIntent = new Intent(MyProfileActivity.this, LeaderboardActivity.class);
				startActivity(leaderIntent);
			}
		});
		
		// Update my current SCORE
		ScoreManager smgr = ScoreManager.getinstance();
		// Adding "" turns the int into text. Passing a bare int to setText would look it up as a
		// string resource id instead.
		score.setText(""+smgr.getMyCurrentScore());
		
		// Update STATISTIC Panel
		int won = sharedPref.getInt("STATS_WON", 0);
		int lost = sharedPref.getInt("STATS_LOST", 0);
		int resigned = sharedPref.getInt("STATS_RESIGNED", 0);
		// The total is not stored. It is derived each time, e.g. 3 won + 2 lost + 1 resigned = 6,
		// plus the draws, which have no counter of their own on screen.
		int total = won + lost + resigned + sharedPref.getInt("STATS_DRAW", 0);
		
		stats_total.setText(""+total);
		stats_won.setText(""+won);
		stats_lost.setText(""+lost);
		stats_resigned.setText(""+resigned);
		
		// Update SOUND Status
		boolean soundStatus = sharedPref.getBoolean("SOUND_STATUS", true);
		sound.setImageDrawable(getResources().getDrawable(soundStatus ? R.drawable.pause_music : R.drawable.pause_music_off));
		soundStatusTitle.setText(getString(soundStatus ? R.string.my_profile_sound_on : R.string.my_profile_sound_off));
		
		sound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The state is read from preferences on every click, not taken from the value
				// captured in onCreate. This way each tap inverts the last stored value: true to
				// false, then false to true.
				boolean soundStatus = sharedPref.getBoolean("SOUND_STATUS", true);
				soundStatus = soundStatus == true ? false : true;
				updateSoundStatus(soundStatus);
			}
		});		
	}
	
	/**
	 * Saves the new state, then swaps the icon and label, using the same true/false mapping as
	 * onCreate so both places stay in step.
	 */
	protected void updateSoundStatus(boolean statusON) {
		SharedPreferences sharedPref = this.getSharedPreferences("QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("SOUND_STATUS", statusON);
		editor.commit();
		
		sound.setImageDrawable(getResources().getDrawable(statusON ? R.drawable.pause_music : R.drawable.pause_music_off));
		soundStatusTitle.setText(getString(statusON ? R.string.my_profile_sound_on : R.string.my_profile_sound_off));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reports this screen as opened to analytics. onStop sends the matching close event.
		EasyTracker.getInstance(this).activityStart(this);
        Utils.pushOpenScreenEvent(this, "MyProfile");
	}

	@Override
	public void onStop() {
		super.onStop();
		
		EasyTracker.getInstance(this).activityStop(this);
        Utils.pushCloseScreenEvent(this, "MyProfile");
	}

}
