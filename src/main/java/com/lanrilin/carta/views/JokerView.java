/*
 * Lays out its children as 60x90 dp cards spread across the middle of the view and brings them in
 * by growing them from zero while sliding them. zoomOut runs the reverse, shrinking and sliding
 * them away. Every layout pass calls zoomIn, so each relayout restarts the entrance animation.
 */
package com.lanrilin.carta.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

public class JokerView extends ViewGroup {
	/**
	 * Holds only the translation built last, because each child overwrites it.
	 */
	Animation translateAnim;

	public JokerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int radius = 150;
		
		zoomIn(radius);
	}
	
	public void zoomOut (final int fromRd) {
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (90 * density);
		int width = (int) (60 * density);

		for (int i=0;i< getChildCount();i++) {
			final View view = getChildAt(i);			
			// The children split the width into n+1 equal gaps: with width 400 and 3 children, the
			// left edges are 100, 200 and 300.
			int left = ((i+1)*getWidth())/(getChildCount()+1);
			int top = (getHeight())/2;
			view.layout(left, getHeight()-top-height, left+width, getHeight()-top);
			
		    AnimationSet animationSet = new AnimationSet(true);
		    Animation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
		    scaleAnim.setDuration(1750);
		    // TranslateAnimation values are offsets from the laid-out position, not absolute
		    // coordinates.
		    translateAnim = new TranslateAnimation(left, 0, getWidth() - top - 75*density, getWidth());
		    translateAnim.setDuration(1750);
		    animationSet.addAnimation(scaleAnim);
		    animationSet.addAnimation(translateAnim);
		    animationSet.setFillAfter(true);
				
			view.startAnimation(animationSet);
		}
	}

	public void zoomIn (final int toRd) {
		float density = getResources().getDisplayMetrics().density;
		int height = (int) (90 * density);
		int width = (int) (60 * density);

		for (int i=0;i< getChildCount();i++) {
			final View view = getChildAt(i);			
			int left = ((i+1)*getWidth())/(getChildCount()+1);
			int top = (getHeight())/2;
			view.layout(left, top, left+width, top+height);
		    
		    AnimationSet animationSet = new AnimationSet(true);
		    Animation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
		    scaleAnim.setDuration(1750);
		    // The card starts offset by (0, top) and ends at (left, top minus 75 dp) from where it
		    // was laid out, over the same 1750 ms as the grow.
		    translateAnim = new TranslateAnimation(0, left, top, top - 75*density);
		    translateAnim.setDuration(1750);
		    animationSet.addAnimation(scaleAnim);
		    animationSet.addAnimation(translateAnim);
			
		    view.startAnimation(animationSet);
			
			// Each layout pass sets the listener again; a tap shows a "Clicked" toast.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(getContext(), "Clicked", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
