/*
 * Checks the card views and layouts without an activity. CardsViewMgr turns cards into image
 * views, BattleView places dropped and taken cards on a 3x3 grid, ChoiceArrayAdapter shows each
 * set of cards as a row, and JokerView spreads its children evenly. Views are measured and laid
 * out by hand at exact sizes, so positions can be compared as numbers.
 */
package com.lanrilin.carta.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import carta.Card;

import com.lanrilin.carta.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final CardsViewMgr cards = new CardsViewMgr(context);

	/**
	 * Each key is a number followed by a one-letter type, so 10J becomes Card(10, 'J'), which the
	 * shared CardsViewMgr then turns into a view.
	 */
	private List<MImageView> views(String... keys) {
		List<MImageView> list = new ArrayList<MImageView>();
		for (String k : keys)
			list.add(cards.getDrawableForCard(new Card(Integer.parseInt(k.substring(0, k.length() - 1)), k.charAt(k.length() - 1))));
		return list;
	}

	/**
	 * Measures at exactly the given size and lays out at the origin, in place of a parent layout
	 * pass.
	 */
	private static void layout(View v, int width, int height) {
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
	}

	@Test
	public void everyCardAndTheBackHaveTheirImage() {
		// Four types times ten numbers, with 8 and 9 absent, give forty cards; each view's
		// drawable must be the resource named by the lowercased type and the number, so 'J' with 5
		// looks for j5.
		for (char type : new char[] { 'J', 'O', 'D', 'L' }) {
			for (int number : new int[] { 1, 2, 3, 4, 5, 6, 7, 10, 11, 12 }) {
				MImageView v = cards.getDrawableForCard(new Card(number, type));
				assertEquals("" + number + type, v.getCard());
				int id = context.getResources().getIdentifier(("" + type).toLowerCase() + number, "drawable", context.getPackageName());
				assertEquals(id, shadowOf(v.getDrawable()).getCreatedFromResId());
			}
		}
		assertEquals(R.drawable.back, shadowOf(cards.getDrawableForCardBack().getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theTableLaysOutDroppedAndTakenCards() {
		BattleView board = new BattleView(context, null);
		// Two dropped cards and one taken card are expected to give two children, while the later
		// call with one dropped and three taken gives four.
		board.addViews(views("1J", "5O"), views("5O"), BattleView.BOTTOM);
		assertEquals(2, board.getChildCount());
		// At 900 by 720 each grid cell is 900 / 3 = 300 wide and 720 / 3 = 240 high, and dropped
		// cards keep a scale of 1.
		layout(board, 900, 720);
		// The slot position and tilt from the first pass are saved to compare after a relayout.
		float x = board.getChildAt(0).getTranslationX(), rotation = board.getChildAt(0).getRotation();
		for (int i = 0; i < 2; i++) {
			MImageView card = (MImageView) board.getChildAt(i);
			assertEquals(1f, card.getScaleX(), 0);
			assertEquals(300, card.getWidth()); // one cell of the 3x3 grid
			assertEquals(240, card.getHeight());
		}
		board.requestLayout(); // a relayout keeps each card in its slot
		layout(board, 900, 720);
		assertEquals(x, board.getChildAt(0).getTranslationX(), 0);
		assertEquals(rotation, board.getChildAt(0).getRotation(), 0);

		board.removeAllViewsInLayout();
		board.addViews(views("1J"), views("7O", "3D", "5L"), BattleView.UP);
		assertEquals(4, board.getChildCount());
		layout(board, 900, 720);
		// The taken cards follow the dropped one, so child 1 is the first taken card, drawn at
		// scale 1.1 with an animation, while the dropped card stays at 1.
		MImageView taken = (MImageView) board.getChildAt(1);
		assertEquals("7O", taken.getCard());
		assertEquals(1.1f, taken.getScaleX(), 0);
		assertNotNull(taken.getAnimation());
		assertEquals(1f, board.getChildAt(0).getScaleX(), 0);
	}

	@Test
	public void theChoiceAdapterBuildsARowOfEachSet() {
		ArrayList<ArrayList<MImageView>> sets = new ArrayList<ArrayList<MImageView>>();
		sets.add(new ArrayList<MImageView>(views("10J", "2O")));
		sets.add(new ArrayList<MImageView>(views("2O", "5D", "3L")));
		ChoiceArrayAdapter adapter = new ChoiceArrayAdapter(context, R.layout.choice_list_item, sets);
		// The view for set 1 is asked for twice, and the second result must still hold exactly its
		// three cards, with the middle card, 5D, padded 5 on the left.
		adapter.getView(1, null, new FrameLayout(context));
		LinearLayout row = (LinearLayout) adapter.getView(1, null, new FrameLayout(context)); // asked again
		assertEquals(3, row.getChildCount());
		assertEquals("5D", ((MImageView) row.getChildAt(1)).getCard());
		assertEquals(5, row.getChildAt(1).getPaddingLeft());
	}

	@Test
	public void theJokerViewSpacesItsChildren() {
		JokerView jokers = new JokerView(context, null);
		for (int i = 0; i < 3; i++)
			jokers.addView(new ImageView(context));
		layout(jokers, 800, 600);
		// Children are 60 dp wide, converted to pixels; across 800 they sit 200 apart starting at
		// 200, splitting the width into four equal gaps for three children, with a top of 300,
		// half the 600 height.
		int width = (int) (60 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < 3; i++) {
			View child = jokers.getChildAt(i);
			assertEquals(Arrays.asList(200 * (i + 1), 300, width), Arrays.asList(child.getLeft(), child.getTop(), child.getWidth()));
			assertNotNull(child.getAnimation());
		}
	}
}
