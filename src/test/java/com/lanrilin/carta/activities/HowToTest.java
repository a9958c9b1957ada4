/*
 * Checks the how-to slideshow: each tap on the next button shows the next of seven texts, with an
 * image only on slides that have one, and the eighth tap closes the screen.
 */
package com.lanrilin.carta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilin.carta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowToTest {

	@Test
	public void eachNextShowsTheNextSlideAndTheEighthCloses() {
		HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class).setup().get();
		int[] texts = { R.string.how_to_1, R.string.how_to_2, R.string.how_to_3, R.string.how_to_4,
				R.string.how_to_5, R.string.how_to_6, R.string.how_to_7 };
		// Images line up with texts by index; a zero marks a slide whose image view must be
		// hidden, and the drawables are not in numerical order, so the fourth slide shows
		// how_to_5.
		int[] images = { 0, R.drawable.how_to_1, R.drawable.how_to_2, R.drawable.how_to_5, R.drawable.how_to_3,
				R.drawable.how_to_4, 0 };
		View next = howTo.findViewById(R.id.nextBtn);
		ImageView image = (ImageView) howTo.findViewById(R.id.image);
		for (int i = 0; i < texts.length; i++) {
			next.performClick();
			assertEquals(howTo.getString(texts[i]), ((TextView) howTo.findViewById(R.id.helpTxt)).getText().toString());
			assertEquals(images[i] != 0, image.getVisibility() == View.VISIBLE);
			if (images[i] != 0)
				assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			// The screen must stay open until the last slide has passed.
			assertFalse(howTo.isFinishing());
		}
		next.performClick();
		assertTrue(howTo.isFinishing());
	}
}
