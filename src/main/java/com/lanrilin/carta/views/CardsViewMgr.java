/*
 * Loads each card face drawable once, at construction, into a map keyed by the card's text, then
 * builds a new MImageView on each request. getDrawableForCard tags the view with the card's text
 * and looks up the matching face, while getDrawableForCardBack returns a view with the back image
 * and no card text. The context passed to the constructor is kept and used to create those views.
 */
package com.lanrilin.carta.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import carta.Card;

import com.lanrilin.carta.R;

import java.util.HashMap;

/**
 * Maps a Card's toString() text to its drawable. There are 40 entries: values 1-7 and 10-12 for
 * each of the letters 'J', 'O', 'D' and 'L'. Values 8 and 9 have no entry.
 */
public class CardsViewMgr {
	/**
	 * Used by both factory methods to create views and load the back image; init may receive
	 * another context, but it never changes this field.
	 */
	private Context context;
	/**
	 * Keys must equal Card.toString() exactly, since getDrawableForCard looks up by that same
	 * text.
	 */
	private HashMap<String, Drawable> map;


	public CardsViewMgr(Context context) {
		this.context = context;
		init(context);
	}
	
    /**
     * Replaces the whole map, so a second call reloads every face from the given context. The keys
     * come from new Card(...).toString(), so lookups rely on Card giving the same text for the
     * same value and letter.
     */
    public void init(Context context) {

	    map = new HashMap<String, Drawable>();
			
		// Each group of four adds one value for the letters 'J', 'O', 'D' and 'L', in that order.
		map.put(new Card(1, 'J').toString(), context.getResources().getDrawable(R.drawable.j1));
		map.put(new Card(1, 'O').toString(), context.getResources().getDrawable(R.drawable.o1));
		map.put(new Card(1, 'D').toString(), context.getResources().getDrawable(R.drawable.d1));
		map.put(new Card(1, 'L').toString(), context.getResources().getDrawable(R.drawable.l1));

		map.put(new Card(2, 'J').toString(), context.getResources().getDrawable(R.drawable.j2));
		map.put(new Card(2, 'O').toString(), context.getResources().getDrawable(R.drawable.o2));
		map.put(new Card(2, 'D').toString(), context.getResources().getDrawable(R.drawable.d2));
		map.put(new Card(2, 'L').toString(), context.getResources().getDrawable(R.drawable.l2));

		map.put(new Card(3, 'J').toString(), context.getResources().getDrawable(R.drawable.j3));
		map.put(new Card(3, 'O').toString(), context.getResources().getDrawable(R.drawable.o3));
		map.put(new Card(3, 'D').toString(), context.getResources().getDrawable(R.drawable.d3));
		map.put(new Card(3, 'L').toString(), context.getResources().getDrawable(R.drawable.l3));

		map.put(new Card(4, 'J').toString(), context.getResources().getDrawable(R.drawable.j4));
		map.put(new Card(4, 'O').toString(), context.getResources().getDrawable(R.drawable.o4));
		map.put(new Card(4, 'D').toString(), context.getResources().getDrawable(R.drawable.d4));
		map.put(new Card(4, 'L').toString(), context.getResources().getDrawable(R.drawable.l4));

		map.put(new Card(5, 'J').toString(), context.getResources().getDrawable(R.drawable.j5));
		map.put(new Card(5, 'O').toString(), context.getResources().getDrawable(R.drawable.o5));
		map.put(new Card(5, 'D').toString(), context.getResources().getDrawable(R.drawable.d5));
		map.put(new Card(5, 'L').toString(), context.getResources().getDrawable(R.drawable.l5));

		map.put(new Card(6, 'J').toString(), context.getResources().getDrawable(R.drawable.j6));
		map.put(new Card(6, 'O').toString(), context.getResources().getDrawable(R.drawable.o6));
		map.put(new Card(6, 'D').toString(), context.getResources().getDrawable(R.drawable.d6));
		map.put(new Card(6, 'L').toString(), context.getResources().getDrawable(R.drawable.l6));

		map.put(new Card(7, 'J').toString(), context.getResources().getDrawable(R.drawable.j7));
		map.put(new Card(7, 'O').toString(), context.getResources().getDrawable(R.drawable.o7));
		map.put(new Card(7, 'D').toString(), context.getResources().getDrawable(R.drawable.d7));
		map.put(new Card(7, 'L').toString(), context.getResources().getDrawable(R.drawable.l7));

		map.put(new Card(10, 'J').toString(), context.getResources().getDrawable(R.drawable.j10));
		map.put(new Card(10, 'O').toString(), context.getResources().getDrawable(R.drawable.o10));
		map.put(new Card(10, 'D').toString(), context.getResources().getDrawable(R.drawable.d10));
		map.put(new Card(10, 'L').toString(), context.getResources().getDrawable(R.drawable.l10));

		map.put(new Card(11, 'J').toString(), context.getResources().getDrawable(R.drawable.j11));
		map.put(new Card(11, 'O').toString(), context.getResources().getDrawable(R.drawable.o11));
		map.put(new Card(11, 'D').toString(), context.getResources().getDrawable(R.drawable.d11));
		map.put(new Card(11, 'L').toString(), context.getResources().getDrawable(R.drawable.l11));

		map.put(new Card(12, 'J').toString(), context.getResources().getDrawable(R.drawable.j12));
		map.put(new Card(12, 'O').toString(), context.getResources().getDrawable(R.drawable.o12));
		map.put(new Card(12, 'D').toString(), context.getResources().getDrawable(R.drawable.d12));
		map.put(new Card(12, 'L').toString(), context.getResources().getDrawable(R.drawable.l12));
	}
    
    /**
     * Loads the back image again on each call and sets no card text on the view.
     */
    public MImageView getDrawableForCardBack () {
		MImageView image = new MImageView(context);
		image.setImageDrawable(context.getResources().getDrawable(R.drawable.back));
    	
		return image;
    }

	/**
	 * A card missing from the map, such as value 8 or 9, gets null from the lookup and so shows no
	 * image; a null card throws at toString. All views for the same card share the one Drawable
	 * instance held in the map.
	 */
	public MImageView getDrawableForCard(Card card) {
		MImageView image = new MImageView(context);
		// BattleView.addViews compares this stored text to find the played card among the views.
		image.setCard(card.toString());
		image.setImageDrawable(map.get(card.toString()));
		return image;		
	}
}
