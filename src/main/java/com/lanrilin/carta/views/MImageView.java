package com.lanrilin.carta.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * A card's image. It keeps the card's key (Card.toString()) and the zoom BattleView draws it at.
 */
public class MImageView extends ImageView {

	private String card;
	private float zoom = 1;

	public MImageView(Context context) {
		super(context);
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
}
