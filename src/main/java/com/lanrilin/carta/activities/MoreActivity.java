/*
 * Shows the screen built from the more layout and reports each start and stop to the analytics
 * tracker, plus open and close screen events named "More".
 */
package com.lanrilin.carta.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanrilin.carta.R;

import tools.Utils;

public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		Utils.pushOpenScreenEvent(this, "More");
	}

	@Override
	public void onStop() {
		// Stop mirrors start, so every tracked open gets its matching close.
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		Utils.pushCloseScreenEvent(this, "More");
	}
}
