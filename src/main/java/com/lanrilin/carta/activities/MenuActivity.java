package com.lanrilin.carta.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.AuthData;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lanrilin.carta.R;
import com.lanrilin.carta.gcm.RegisterApp;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import managers.DatabaseManager;
import managers.ScoreManager;

import tools.Params;
import tools.Utils;

/**
 * Main menu. It wires the buttons, registers for push messages when no usable ID is stored, and
 * signs in anonymously to Firebase. The online button stays disabled until that sign-in succeeds.
 */
public class MenuActivity extends Activity {
	private final String FIRST_START = "FIRST";
	Firebase fireGame;
	String userID = "";

	Button playBtn;
	Button playOnlineBtn;
	Button storeBtn;
	Button howToBtn;
	Button moreBtn;
	Button shareBtn;
	Button profileBtn;

	TextView title, title2;

	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();

	String regid;
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = "GCMRelated";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		// Initialize Firebase for Application
		Firebase.setAndroidContext(this.getApplicationContext());
		// Backend root. This class writes under its "users" and "WAITING_LIST" children.
		fireGame = new Firebase(Params.GAME_LOCATION);

		playBtn = (Button) findViewById(R.id.menuPlayBtn);
		playOnlineBtn = (Button) findViewById(R.id.menuPlayOnlineBtn);
		storeBtn = (Button) findViewById(R.id.menuStoreBtn);
		howToBtn = (Button) findViewById(R.id.menuHowToBtn);
		moreBtn = (Button) findViewById(R.id.menuMoreBtn);
		shareBtn = (Button) findViewById(R.id.menuShareBtn);
		profileBtn = (Button) findViewById(R.id.menuProfileBtn);
		title = (TextView) findViewById(R.id.title);
		title2 = (TextView) findViewById(R.id.title2);
		
		// Initialize DatabaseManager
		DatabaseManager.init(getApplicationContext());

		// GUI Stuff to put everything on screen
		animateMenu();
		setFont();

		// GCM Stuff to make push notifications work
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
			regid = getRegistrationId(getApplicationContext());
			// Empty means either nothing is stored or the stored ID belongs to another app
			// version. Either way, registration runs again in the background.
			if (regid.isEmpty()) {
				new RegisterApp(getApplicationContext(), gcm,
						getAppVersion(getApplicationContext())).execute();
			}
		}

		// Simulation of SplashScreen - Display How-To for the first start
		if (isFirstLaunch()) {
			// If first launch, then lets display HowTo after few secs.			
			final Intent firstIntent = new Intent(this, HowToActivity.class);
			// One-shot task that opens the how-to screen 2000 ms after the first launch only.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					startActivity(firstIntent);
				}
			}, 2000);
		}
		
		// Online button stays disabled until authenticated; on click join the waiting list
		showConnecting(true);
		final Intent playOnlineIntent = new Intent(this, GameOnlineActivity.class);
		playOnlineBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// This writes nothing while userID is empty. userID is only set in
				// updateAccountWithUsername, which on a first run waits for the name dialog's OK.
				requestForGame();
				startActivity(playOnlineIntent);
			}
		});

		// Lets initialize ButtonClickListener
		final Intent playIntent = new Intent(this, GameActivity.class);
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(playIntent);
			}
		});

		final Intent bestIntent = new Intent(this, StoreActivity.class);
		storeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(bestIntent);
			}
		});

		final Intent settingIntent = new Intent(this, HowToActivity.class);
		howToBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(settingIntent);
			}
		});

		final Intent moreIntent = new Intent(this, MoreActivity.class);
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(moreIntent);
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Lets send and share GamePlay Context with Friends
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
			}
		});

		final Intent profileIntent = new Intent(this, MyProfileActivity.class);
		profileBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(profileIntent);
			}
		});
		
		// Lets try to authenticate for Firebase to work
		fireGame.authAnonymously(new Firebase.AuthResultHandler() {

			/**
			 * Firebase error
			 */
			@Override
			public void onAuthenticationError(FirebaseError e) {
				// Only a later successful authentication calls showConnecting(false), so the
				// button stays disabled after an error.
				showConnecting(true);
				Toast.makeText(getApplicationContext(), getString(R.string.connectionErrorText), Toast.LENGTH_SHORT).show();
			}

			/**
			 * FireBase auth OK - Lets redefine Online GAME Button properly
			 */
			@Override
			public void onAuthenticated(AuthData authData) {
				// Enable online play first, then write the account, which may wait on the name
				// dialog.
				showConnecting(false);
				updateSessionWithName(authData);
			}
		});
	}

	/**
	 * (Re/)Request to join game
	 */
	protected void requestForGame() {
		// Rule: no Firebase writes without a known user ID.
		if (!userID.equals("")) {

			// Initialize using info about my current status
			HashMap<String, Object> user = new HashMap<String, Object>();
			// updateChildren merges, so only "session" is reset and the stored name and score are
			// kept.
			user.put("session", "");
			fireGame.child("users").child(userID).updateChildren(user);
			
			// Lets request to be part of waiting list
			Firebase gameRef = fireGame.child("WAITING_LIST").child(userID);
			
			// Request info about user
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("user", userID);
			map.put("name", getMyName());
			map.put("score", ScoreManager.getinstance().getMyCurrentScore());
			
			// setValue replaces the whole waiting-list entry with user, name and score.
			gameRef.setValue(map);
		}
	}
	protected String getMyName()
	{
		// Read the stored username
		SharedPreferences sharedPref = getSharedPreferences("QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE);
		String myName = sharedPref.getString("MY_USERNAME", "");
		return myName;
	}

	/**
	 * Request Info about Name and update Session+Account
	 * @param authData
	 */
	protected void updateSessionWithName(final AuthData authData) {
		
		// Lets ask the user for Name
		final SharedPreferences sharedPref = getSharedPreferences("QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE);
		String myName = sharedPref.getString("MY_USERNAME", "");
		if (myName.equals("")) {
			// Have to ask user for his name				
			final Dialog dialog = new Dialog(this, R.style.NewDialog);
			// Not cancelable, so OK is the only way out and the account is always written
			// afterwards.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.alert_dialog_username_view);
			
			TextView message = (TextView) dialog.findViewById(R.id.alert_message);
			TextView title = (TextView) dialog.findViewById(R.id.alert_title);
			
			final Typeface tfm = Typeface.createFromAsset(this.getAssets(), "fonts/bubblegum_sans.ttf");
			message.setTypeface(tfm);
			title.setTypeface(tfm);
			
			final Button ok = (Button) dialog.findViewById(R.id.alert_ok);
			final TextView input = (TextView) dialog.findViewById(R.id.usernameTxt);
			
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Ok Button push 
					String name = input.getText().toString().trim();
					if (name.equals("")) {
						// Set guest name
						name = "Guest "+(int)(Math.random()*10000);
					}

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("MY_USERNAME", name);
					editor.commit();

					// The name is stored locally before the account write, so later launches skip
					// the dialog.
					updateAccountWithUsername(authData, name);
					dialog.dismiss();
				}				
			});

			dialog.show();

		} else {
			// Lets update the username
			updateAccountWithUsername(authData, myName);
		}
	}

	/**
	 * Update Session and Account with Info about user entered Username
	 * @param authData
	 * @param name
	 */
	protected void updateAccountWithUsername(final AuthData authData, final String name) {
		
		SharedPreferences sharedPref = getSharedPreferences("QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE);
		// A stored ID wins over the current auth UID. The first UID is persisted and reused in
		// every later session.
		userID = sharedPref.getString("MY_USER_ID", "");
		if (userID.equals("")) {					
			userID = fireGame.getAuth().getUid();
			
			SharedPreferences.Editor e = getSharedPreferences("QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE).edit();
			e.putString("MY_USER_ID", userID);
			e.commit();
		}
		
		// Initialize using info about my current status
		HashMap<String, Object> user = new HashMap<String, Object>();
		int score = ScoreManager.getinstance().getMyCurrentScore();
		user.put("name", name);
		user.put("session", "");
		user.put("score", score);
		
		// setValue replaces the whole user node: name, an empty session and the current score.
		fireGame.child("users").child(userID).setValue(user);
		
	}

  	@Override
	protected void onResume() {
		super.onResume();
		
		// The slide-in replays every time the menu comes back to the foreground.
		animateMenu();
	}

	private void setFont() {
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/reno_casino_font.ttf");
		playBtn.setTypeface(tf);
		playOnlineBtn.setTypeface(tf);
		storeBtn.setTypeface(tf);
		howToBtn.setTypeface(tf);
		moreBtn.setTypeface(tf);
		shareBtn.setTypeface(tf);
		profileBtn.setTypeface(tf);
		title.setTypeface(tf);
		title2.setTypeface(tf);
	}

	void showConnecting(boolean connecting) {
		if (connecting) {
			playOnlineBtn.setEnabled(false);
			playOnlineBtn.setTextColor(Color.GRAY);
		} else {
			playOnlineBtn.setEnabled(true);
			playOnlineBtn.setTextColor(getResources().getColor(R.color.gold));		
		}
	}
	
	/**
	 * True exactly once. The flag is written as soon as it is found missing, and only its presence
	 * is checked, not its value. It uses the activity's own preference file, not
	 * QUINZA_GAME_PREFERENCES.
	 */
	private boolean isFirstLaunch() {
		boolean firstLaunch = false;
		if (getPreferences(Context.MODE_PRIVATE).contains(FIRST_START) == false) {
			firstLaunch = true;
	        SharedPreferences.Editor e = getPreferences(Context.MODE_PRIVATE).edit();
	        e.putBoolean(FIRST_START, false);
	        e.commit();
		}
		return firstLaunch;
	}

	private void animateMenu() {
		// anim1 slides in from 1000 px left and anim2 from 1000 px right. Buttons alternate
		// between them, and overshoot makes them bounce past their final place.
		Animation anim1 = new TranslateAnimation(-1000, 0, 0, 0);
		anim1.setInterpolator(this, android.R.interpolator.overshoot);
		anim1.setDuration(1200);

		Animation anim2 = new TranslateAnimation(1000, 0, 0, 0);
		anim2.setInterpolator(this, android.R.interpolator.overshoot);
		anim2.setDuration(1200);

		playOnlineBtn.setAnimation(anim2);
		playBtn.setAnimation(anim1);
		howToBtn.setAnimation(anim2);
		storeBtn.setAnimation(anim1);
		profileBtn.setAnimation(anim2);
		shareBtn.setAnimation(anim1);
		moreBtn.setAnimation(anim2);
	}

	@Override
	public void onStart() {
		super.onStart();
		

		// Screen tracking starts here and is paired with the stop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
		Utils.pushOpenScreenEvent(this, "MainMenu");
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
		Utils.pushCloseScreenEvent(this, "MainMenu");
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// The error dialog offers the user a way to fix the problem. Either way the method
				// returns false, so registration is skipped for this run.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				// On an unsupported device, finishing the activity closes the menu.
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(getApplicationContext());
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// GCM values share one preference file with the username, user ID and stats.
		return getSharedPreferences("QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package should always be found, so this is rethrown unchecked.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
