/*
 * A half-second view animation, eased in and out, that spins its view one full turn about the
 * vertical line through its centre; reverse flips the sign of the spin.
 */
package tools;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view over around its vertical axis, as a card is flipped.
 */
public class FlipAnimation extends Animation {

	private final View view;
	private final Camera camera = new Camera();
	private float direction = 1;

	public FlipAnimation(View view) {
		this.view = view;
		setDuration(500);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * Flips the other way round.
	 */
	public void reverse() {
		direction = -direction;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float centerX = view.getWidth() / 2f;
		float centerY = view.getHeight() / 2f;
		Matrix matrix = t.getMatrix();
		camera.save();
		// Runs 0 to 360 degrees, 180 at the midpoint; with direction -1 it runs 0 to -360.
		camera.rotateY(direction * 360 * interpolatedTime);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin around the rotation makes the view turn about its
		// middle, not its left edge.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
