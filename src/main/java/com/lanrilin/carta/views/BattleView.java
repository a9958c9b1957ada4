/*
 * Scatters card views over a 3x3 grid area, using eight preset slots that each carry an offset and
 * a random rotation. Each card is laid out at the origin at one cell's size and moved into its
 * slot by translation, starting from a random slot and wrapping around. initPosition rebuilds the
 * slots, the cell size and the start slot only when onLayout reports changed bounds, and every
 * layout pass reuses them. The addViews overloads reset the slot counter and add cards; the
 * three-argument one also applies lighting filters and, for won cards, a fly-off animation. Every
 * child must be an MImageView because onLayout casts to it.
 */
package com.lanrilin.carta.views;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public class BattleView extends ViewGroup {
	/**
	 * Used only by initPosition, for the slot rotations and the start slot.
	 */
	private Random rnd;
	/**
	 * Running slot index: each laid-out child takes positions[actualPosition % size] and advances
	 * it, and it is reset to startFrom before each pass.
	 */
	private int actualPosition;
	private int startFrom;
	/**
	 * Each entry is {translationX, translationY, rotation in degrees}; initPosition always fills
	 * exactly eight.
	 */
	private Vector<int[]> positions;
	/**
	 * Size every card is laid out at, one grid cell; set only in initPosition.
	 */
	private int cellWidth;
	private int cellHeight;
	
	/**
	 * Only UP is tested, in setInActionWonCards; any other value, these two included, takes the
	 * other branch.
	 */
	public static final int NO_DIRECTION = 0;
	public static final int BOTTOM = 1;
	public static final int UP = 2;

	public BattleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		rnd = new Random();
		positions = new Vector<int[]>();		
	}

	/**
	 * Every onLayout pass places the children from startFrom on, one slot per child, so a relayout
	 * keeps each card in its slot.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int totalHeight = b - t;
		int totalWidth = r - l;
		
		int cols = 3;
		int rows = 3;
		
		// Example: a 300x600 view gives colWidth 100 and rowHeight 200.
		int rowHeight = (totalHeight/rows);
		int colWidth = (totalWidth/cols);
		
		if (changed) initPosition(colWidth, rowHeight);
		actualPosition = startFrom;
		
		for (int i=0;i<getChildCount();i++) {
			MImageView card = (MImageView) getChildAt(i);
			// Example: with startFrom 6 and three children the slots used are 6, 7 and 0; a ninth
			// child would wrap to the first child's slot.
			int[] position = positions.get(actualPosition++%positions.size());
			// The slot comes only from translation, and scale comes from the card's own zoom, so a
			// setZoom call takes effect at the next layout.
			card.layout(0, 0, cellWidth, cellHeight);
			card.setTranslationX(position[0]);
			card.setTranslationY(position[1]);
			card.setRotation(position[2]);
			card.setScaleX(card.getZoom());
			card.setScaleY(card.getZoom());
			card.setRotationX(40);
			
			System.out.println(actualPosition);
		}
	}

	private void initPosition(int colWidth, int rowHeight) {
		cellWidth = colWidth;
		cellHeight = rowHeight;
		
		positions.clear();
		// With colWidth 100 and rowHeight 200 this first slot is at (50, 66) with a rotation of 5
		// to 14 degrees; the next six get 0 to 89 and the last 0 to 44.
		positions.add(new int[] {(colWidth/2),(rowHeight/3), rnd.nextInt(10)+5});
		positions.add(new int[] {(colWidth*2)-(colWidth/3),(rowHeight/3), rnd.nextInt(90)});
		positions.add(new int[] {(colWidth)-(colWidth/3),(rowHeight), rnd.nextInt(90)});		
		positions.add(new int[] {(colWidth),(2*rowHeight)-(rowHeight/3), rnd.nextInt(90)});
		positions.add(new int[] {(colWidth)+10,(rowHeight/3), rnd.nextInt(90)});
		positions.add(new int[] {(colWidth/3), (rowHeight/6)+rowHeight, rnd.nextInt(90)});
		positions.add(new int[] {(colWidth*2)-(colWidth/2), (rowHeight/4)+rowHeight, rnd.nextInt(90)});
		positions.add(new int[] {(colWidth*2)-(colWidth/3), (2*rowHeight)-(rowHeight/3), rnd.nextInt(45)});
		
		// Random start slot from 0 to 7, redrawn on each bounds change, which shifts the slot the
		// first card gets.
		startFrom = rnd.nextInt(positions.size());
		actualPosition = startFrom;
	}
	
	/**
	 * onLayout resets actualPosition again anyway; any View is accepted here, but the cast in
	 * onLayout needs an MImageView.
	 */
	public void addViews(List<View> cards) {
		actualPosition = startFrom;
		for (int i=0; i<cards.size();i++) {
			addView(cards.get(i));
		}
	}
	
	/**
	 * With exactly one in-action view, it is removed from the caller's list and used only as a
	 * key: the card with the same Card text gets the 0xFF filter, the others the 0xAA one, and the
	 * key view is not added. Otherwise every card gets the 0xAA filter, and each in-action view
	 * gets the won-card animation and is added after them, so it draws on top.
	 */
	public void addViews(List<MImageView> cards, List<MImageView> inActionCards, int direction) {
		actualPosition = startFrom;
		LightingColorFilter lightingColorFilter = new LightingColorFilter(0xAAFFFFFF, 0x33000000);
		
		if (inActionCards.size() == 1) {
			MImageView inActionCard = inActionCards.remove(0);
			for (int i=0; i<cards.size(); i++) {
				// compareTo returns 0 only for equal strings, so this is a text match of the two
				// cards.
				if (inActionCard.getCard().toString().compareTo(cards.get(i).getCard().toString()) == 0)
					setInActionPlayedCard(cards.get(i));
				else
					cards.get(i).setColorFilter(lightingColorFilter);
				addView(cards.get(i));
			}
			return;
		}
		
		for (int i=0; i<cards.size(); i++) {
			cards.get(i).setColorFilter(lightingColorFilter);
			addView(cards.get(i));
		}
		
		for (MImageView image : inActionCards) {
			setInActionWonCards(image, direction);
			image.setColorFilter(lightingColorFilter);
			addView(image);
		}
	}
	
	private void setInActionPlayedCard(MImageView cardView) {
		LightingColorFilter lightingColorFilter = new LightingColorFilter(0xFFFFFFFF, 0x33000000);
		cardView.setColorFilter(lightingColorFilter);
	}
	
	private void setInActionWonCards(MImageView cardView, int direction) {
		cardView.setZoom(1.1f);
		LightingColorFilter lightingColorFilterHigh = new LightingColorFilter(0xFFFFFFFF, 0x33000000);
		cardView.setColorFilter(lightingColorFilterHigh);
		
	    AnimationSet animationSet = new AnimationSet(true);
	    

		// A zero-distance move lasting 1000 ms; the real move and the shrink both start at offset
		// 1000, so the card first stays in place for one second.
		Animation waitInAction = new TranslateAnimation(0, 0, 0, 0);
	    waitInAction.setDuration(1000);
	    
		// UP moves the card a fixed 1000 px right and up. Any other direction moves it right and
		// down by this view's own width and height.
		if (direction == UP) {
			Animation translate = new TranslateAnimation(0, 1000, 0, -1000);
		    Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
		    
		    // The shrink uses the default top-left pivot and ends at 1400 ms, while the 500 ms
		    // move runs on to 1500 ms.
		    scale.setDuration(400);
		    scale.setStartOffset(1000);
		    
		    translate.setDuration(500);
		    translate.setStartOffset(1000);
		    
			// Fill-after keeps the final zero-scale state, so the card stays hidden instead of
			// snapping back.
			animationSet.setFillAfter(true);
		    animationSet.addAnimation(waitInAction);
		    animationSet.addAnimation(translate);
		    animationSet.addAnimation(scale);
		} else {
			// The sizes are read now; if this view has not been laid out yet, both are 0 and the
			// card only shrinks in place.
			Animation translate = new TranslateAnimation(0, getWidth(), 0, getHeight());
		    Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);

		    scale.setDuration(400);
		    scale.setStartOffset(1000);
		    
		    translate.setDuration(500);
		    translate.setStartOffset(1000);
		    
			animationSet.setFillAfter(true);
		    animationSet.addAnimation(waitInAction);
		    animationSet.addAnimation(scale);
		    animationSet.addAnimation(translate);
		}
			
		
		cardView.startAnimation(animationSet);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Each child is measured at exactly an equal share of the width and the full height; with
		// no children the divisor 1 avoids division by zero.
		int cellWidth = getMeasuredWidth()/(getChildCount()==0?1:getChildCount());
		int cellHeight = getMeasuredHeight();
		
		int widthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
		for (int i=0; i<getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthSpec, heightSpec);
		}
	}
}
