package com.lanrilin.carta.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import tools.Params;

/**
 * Registers the device for push messages in the background and stores the registration id with
 * the app version, where MenuActivity.getRegistrationId reads them.
 */
public class RegisterApp extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "GCMRelated";
	/**
	 * Project number of the push sender.
	 */
	private static final String SENDER_ID = "000000000000";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	private Context context;
	private GoogleCloudMessaging gcm;
	private int appVersion;

	public RegisterApp(Context context, GoogleCloudMessaging gcm, int appVersion) {
		this.context = context;
		this.gcm = gcm;
		this.appVersion = appVersion;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String regid = gcm.register(SENDER_ID);
			SharedPreferences.Editor editor = context.getSharedPreferences(Params.GAME_PREFERENCES, Context.MODE_PRIVATE).edit();
			editor.putString(PROPERTY_REG_ID, regid);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);
			editor.commit();
		} catch (IOException e) {
			// Not stored, so the next start tries again.
			Log.i(TAG, "Registration failed: " + e.getMessage());
		}
		return null;
	}
}
