package com.lanrilin.carta.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import carta.Card;

import com.lanrilin.carta.R;

import java.util.HashMap;

/**
 * Maps a Card's toString() text to its drawable. There are 40 entries: values 1-7 and 10-12 for
 * each of the letters 'J', 'O', 'D' and 'L'. Values 8 and 9 have no entry, and the variable names
 * skip ace29-ace36 to match.
 */
public class CardsViewMgr {
	private Context context;
	private HashMap<String, Drawable> map;


	public CardsViewMgr(Context context) {
		this.context = context;
		init(context);
	}
	
    /**
     * Calling init again replaces the whole map. Each drawable is loaded once, and the same
     * instance is handed to every view built for that card.
     */
    public void init(Context context) {

	    map = new HashMap<String, Drawable>();
			
		// Keys are Card.toString() text, so a lookup only finds a card whose toString gives
		// exactly the same text as here. Two cards with equal text would overwrite each other.
		Card ace1 = new Card((byte) 1, 'J');
		Drawable drawableace1 = context.getResources().getDrawable(R.drawable.j1);
		map.put(ace1.toString(), drawableace1);
		
		Card ace2 = new Card((byte) 1, 'O');
		Drawable drawableace2 = context.getResources().getDrawable(R.drawable.o1);
		map.put(ace2.toString(), drawableace2);
		
		Card ace3 = new Card((byte) 1, 'D');
		Drawable drawableace3 = context.getResources().getDrawable(R.drawable.d1);
		map.put(ace3.toString(), drawableace3);
		
		Card ace4 = new Card((byte) 1, 'L');
		Drawable drawableace4 = context.getResources().getDrawable(R.drawable.l1);
		map.put(ace4.toString(), drawableace4);

		Card ace5 = new Card((byte) 2, 'J');
		Drawable drawableace5 = context.getResources().getDrawable(R.drawable.j2);
		map.put(ace5.toString(), drawableace5);
		
		Card ace6 = new Card((byte) 2, 'O');
		Drawable drawableace6 = context.getResources().getDrawable(R.drawable.o2);
		map.put(ace6.toString(), drawableace6);
		
		Card ace7 = new Card((byte) 2, 'D');
		Drawable drawableace7 = context.getResources().getDrawable(R.drawable.d2);
		map.put(ace7.toString(), drawableace7);
		
		Card ace8 = new Card((byte) 2, 'L');
		Drawable drawableace8 = context.getResources().getDrawable(R.drawable.l2);
		map.put(ace8.toString(), drawableace8);	
		
		Card ace9 = new Card((byte) 3, 'J');
		Drawable drawableace9 = context.getResources().getDrawable(R.drawable.j3);
		map.put(ace9.toString(), drawableace9);
		
		Card ace10 = new Card((byte) 3, 'O');
		Drawable drawableace10 = context.getResources().getDrawable(R.drawable.o3);
		map.put(ace10.toString(), drawableace10);
		
		Card ace11 = new Card((byte) 3, 'D');
		Drawable drawableace11 = context.getResources().getDrawable(R.drawable.d3);
		map.put(ace11.toString(), drawableace11);
		
		Card ace12 = new Card((byte) 3, 'L');
		Drawable drawableace12 = context.getResources().getDrawable(R.drawable.l3);
		map.put(ace12.toString(), drawableace12);	
		
		Card ace13 = new Card((byte) 4, 'J');
		Drawable drawableace13 = context.getResources().getDrawable(R.drawable.j4);
		map.put(ace13.toString(), drawableace13);
		
		Card ace14 = new Card((byte) 4, 'O');
		Drawable drawableace14 = context.getResources().getDrawable(R.drawable.o4);
		map.put(ace14.toString(), drawableace14);
		
		Card ace15 = new Card((byte) 4, 'D');
		Drawable drawableace15 = context.getResources().getDrawable(R.drawable.d4);
		map.put(ace15.toString(), drawableace15);
		
		Card ace16 = new Card((byte) 4, 'L');
		Drawable drawableace16 = context.getResources().getDrawable(R.drawable.l4);
		map.put(ace16.toString(), drawableace16);	

		Card ace17 = new Card((byte) 5, 'J');
		Drawable drawableace17 = context.getResources().getDrawable(R.drawable.j5);
		map.put(ace17.toString(), drawableace17);
		
		Card ace18 = new Card((byte) 5, 'O');
		Drawable drawableace18 = context.getResources().getDrawable(R.drawable.o5);
		map.put(ace18.toString(), drawableace18);
		
		Card ace19 = new Card((byte) 5, 'D');
		Drawable drawableace19 = context.getResources().getDrawable(R.drawable.d5);
		map.put(ace19.toString(), drawableace19);
		
		Card ace20 = new Card((byte) 5, 'L');
		Drawable drawableace20 = context.getResources().getDrawable(R.drawable.l5);
		map.put(ace20.toString(), drawableace20);	

		Card ace21 = new Card((byte) 6, 'J');
		Drawable drawableace21 = context.getResources().getDrawable(R.drawable.j6);
		map.put(ace21.toString(), drawableace21);
		
		Card ace22 = new Card((byte) 6, 'O');
		Drawable drawableace22 = context.getResources().getDrawable(R.drawable.o6);
		map.put(ace22.toString(), drawableace22);
		
		Card ace23 = new Card((byte) 6, 'D');
		Drawable drawableace23 = context.getResources().getDrawable(R.drawable.d6);
		map.put(ace23.toString(), drawableace23);
		
		Card ace24 = new Card((byte) 6, 'L');
		Drawable drawableace24 = context.getResources().getDrawable(R.drawable.l6);
		map.put(ace24.toString(), drawableace24);	

		Card ace25 = new Card((byte) 7, 'J');
		Drawable drawableace25 = context.getResources().getDrawable(R.drawable.j7);
		map.put(ace25.toString(), drawableace25);
		
		Card ace26 = new Card((byte) 7, 'O');
		Drawable drawableace26 = context.getResources().getDrawable(R.drawable.o7);
		map.put(ace26.toString(), drawableace26);
		
		Card ace27 = new Card((byte) 7, 'D');
		Drawable drawableace27 = context.getResources().getDrawable(R.drawable.d7);
		map.put(ace27.toString(), drawableace27);
		
		Card ace28 = new Card((byte) 7, 'L');
		Drawable drawableace28 = context.getResources().getDrawable(R.drawable.l7);
		map.put(ace28.toString(), drawableace28);
		
		Card ace37 = new Card((byte) 10, 'J');
		Drawable drawableace37 = context.getResources().getDrawable(R.drawable.j10);
		map.put(ace37.toString(), drawableace37);
		
		Card ace38 = new Card((byte) 10, 'O');
		Drawable drawableace38 = context.getResources().getDrawable(R.drawable.o10);
		map.put(ace38.toString(), drawableace38);
		
		Card ace39 = new Card((byte) 10, 'D');
		Drawable drawableace39 = context.getResources().getDrawable(R.drawable.d10);
		map.put(ace39.toString(), drawableace39);
		
		Card ace40 = new Card((byte) 10, 'L');
		Drawable drawableace40 = context.getResources().getDrawable(R.drawable.l10);
		map.put(ace40.toString(), drawableace40);
		
		Card ace41 = new Card((byte) 11, 'J');
		Drawable drawableace41 = context.getResources().getDrawable(R.drawable.j11);
		map.put(ace41.toString(), drawableace41);
		
		Card ace42 = new Card((byte) 11, 'O');
		Drawable drawableace42 = context.getResources().getDrawable(R.drawable.o11);
		map.put(ace42.toString(), drawableace42);
		
		Card ace43 = new Card((byte) 11, 'D');
		Drawable drawableace43 = context.getResources().getDrawable(R.drawable.d11);
		map.put(ace43.toString(), drawableace43);
		
		Card ace44 = new Card((byte) 11, 'L');
		Drawable drawableace44 = context.getResources().getDrawable(R.drawable.l11);
		map.put(ace44.toString(), drawableace44);				
		
		Card ace45 = new Card((byte) 12, 'J');
		Drawable drawableace45 = context.getResources().getDrawable(R.drawable.j12);
		map.put(ace45.toString(), drawableace45);
		
		Card ace46 = new Card((byte) 12, 'O');
		Drawable drawableace46 = context.getResources().getDrawable(R.drawable.o12);
		map.put(ace46.toString(), drawableace46);
		
		Card ace47 = new Card((byte) 12, 'D');
		Drawable drawableace47 = context.getResources().getDrawable(R.drawable.d12);
		map.put(ace47.toString(), drawableace47);
		
		Card ace48 = new Card((byte) 12, 'L');
		Drawable drawableace48 = context.getResources().getDrawable(R.drawable.l12);
		map.put(ace48.toString(), drawableace48);		
	}
    
    /**
     * Returns a new view on each call. No card key is set on it, unlike getDrawableForCard.
     */
    public MImageView getDrawableForCardBack () {
		MImageView image = new MImageView(context);
		image.setImageDrawable(context.getResources().getDrawable(R.drawable.back));
    	
		return image;
    }

	/**
	 * A card with no map entry gets a null drawable, which leaves the view without an image. The
	 * key is stored with setCard so BattleView can match in-action cards by this same string.
	 */
	public MImageView getDrawableForCard(Card card) {
		MImageView image = new MImageView(context);
		image.setCard(card.toString());
		image.setImageDrawable(map.get(card.toString()));
		return image;		
	}
}
