package com.lanrilin.carta.views;

import java.util.List;

/**
 * The cards of one hand: side 0 is the player's at the bottom, 1 the opponent's at the top. The
 * hand whose turn it is comes forward, towards the table.
 */
public class CardsHand {

	private static final float ZOOM = 1.15f;
	private static final int SHIFT = 12;
	private static final long DURATION = 300;

	private List<MImageView> cards;
	private int side;

	public CardsHand(List<MImageView> cards, int side) {
		this.cards = cards;
		this.side = side;
	}

	public void animateZoom() {
		animate(ZOOM, side == 0 ? -SHIFT : SHIFT);
	}

	public void animateZoomOut() {
		animate(1, 0);
	}

	private void animate(float scale, float translation) {
		for (MImageView card : cards) {
			card.animate().scaleX(scale).scaleY(scale).translationY(translation).setDuration(DURATION);
		}
	}
}
