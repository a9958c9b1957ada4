/*
 * Steps through a fixed series of help slides, one per tap of the next button. onCreate sets up
 * the text font, hides the image and sets the slide counter to 1. Each tap runs nextSlide, which
 * shows that slide's text and optional picture and advances the counter. The tap after the seventh
 * slide closes the activity. onStart and onStop report the screen to analytics.
 */
package com.lanrilin.carta.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanrilin.carta.R;

import tools.Utils;

public class HowToActivity extends Activity {

	ImageView image;
	Button nextBtn;
	TextView helpTxt;
	/**
	 * Number of the slide the next tap will show; 1 to 7 shows text, and any higher value ends the
	 * activity.
	 */
	int slide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howto);

		// Starting at 1 means the layout's own text stays on screen until the first tap, which
		// then shows how_to_1.
		slide = 1;
		// Next button - shows the next slide
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextSlide();
			}
		});
		
		helpTxt = (TextView) findViewById(R.id.helpTxt);
		//Apply font - Bubblegum sans
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/bubblegum_sans.ttf");
		helpTxt.setTypeface(tf);
		
		image = (ImageView) findViewById(R.id.image);
		// Hidden from the start because the first two slides have no picture; slides 2 to 6 show
		// it again.
		image.setVisibility(View.GONE);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop so each visit is tracked as one start and one stop.
	    EasyTracker.getInstance(this).activityStart(this);
	    Utils.pushOpenScreenEvent(this, "HowToPlay");
	}
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	    Utils.pushCloseScreenEvent(this, "HowToPlay");
	}
	
	/**
	 * Sets the text and picture for the current counter value, then increments it. For example,
	 * with slide at 3 a tap shows how_to_3 with the how_to_2 picture and moves slide to 4.
	 */
	private void nextSlide() {
		switch(slide) {
			case 1: 
				helpTxt.setText(getResources().getString(R.string.how_to_1));
				image.setVisibility(View.GONE);
				slide++;
				break;
			case 2: 
				helpTxt.setText(getResources().getString(R.string.how_to_2));
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.how_to_1);
				slide++;
				break;
			case 3: 
				helpTxt.setText(getResources().getString(R.string.how_to_3));
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.how_to_2);
				slide++;
				break;
			case 4:
				helpTxt.setText(getResources().getString(R.string.how_to_4));
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.how_to_5);
				slide++;
				break;
			case 5:
				helpTxt.setText(getResources().getString(R.string.how_to_5));
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.how_to_3);
				slide++;
				break;
			case 6: 
				helpTxt.setText(getResources().getString(R.string.how_to_6));
				image.setVisibility(View.VISIBLE);
				image.setImageResource(R.drawable.how_to_4);
				slide++;
				break;
			case 7: 
				helpTxt.setText(getResources().getString(R.string.how_to_7));
				image.setVisibility(View.GONE);
				slide++;
				break;
			// Reached on the eighth tap, once slide is 8, so the seven slides are followed by a
			// return to the previous screen.
			default:
				finish();
				break;
		}
	}
}
