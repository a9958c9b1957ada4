/*
 * Runs one game of a two-player card game between the user and a computer opponent. Both hands,
 * the shared battle field, the scores and the round number are drawn from a Qinza15 game object. A
 * slide-out menu shows four jokers whose counts and active flags live in the JokerManager
 * singleton. A tap on one of the user's cards fetches its combinations, asks the user to pick one
 * when there are several, and plays it. playCardRobot then makes the opponent move after a delay
 * on a Timer thread, posting back to the UI thread. When the opponent's hand is empty the game
 * either advances a round or ends and opens WinLoseActivity.
 */
package com.lanrilin.carta.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import carta.Card;
import carta.Qinza15;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanrilin.carta.R;
import com.lanrilin.carta.views.BattleView;
import com.lanrilin.carta.views.CardsHand;
import com.lanrilin.carta.views.CardsViewMgr;
import com.lanrilin.carta.views.MImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import managers.JokerManager;
import managers.SoundManager;

import models.TStates;

import tools.FlipAnimation;
import tools.Utils;

/**
 * Holds all view state for one game; every redraw goes through updateView, which rebuilds hands
 * and board from the game object rather than patching existing views.
 */
public class GameActivity extends Activity {

	/**
	 * Containers for the user's and the opponent's card views; both are emptied and refilled on
	 * every redraw.
	 */
	LinearLayout lhand1, lhandBotto;
	BattleView board;
	/**
	 * Their backgrounds are cast to TransitionDrawable in updateTurnColor, so the layout must give
	 * these views transition drawables.
	 */
	TextView score1, scoreBotho;

	// JOKERS
	ImageView jokerFreeze, jokerTable, jokerHand, jokerGoldify, jokersMenu;
	/**
	 * Counters showing how many of each joker remain, refreshed from JokerManager in updateJokers.
	 */
	TextView joker_freeze_number, joker_hand_number, joker_table_number, joker_goldify_number;
	TextView joker_freeze_title, joker_hand_title, joker_table_title, joker_goldify_title;
	/**
	 * Sliding panel holding the joker icons; it is moved by animations, not by layout changes.
	 */
	RelativeLayout layout_jokers_menu;
	/**
	 * menuShown gates every joker tap. handShown mirrors whether the opponent's hand was last
	 * drawn face up and blocks a second show-hand tap while true.
	 */
	boolean menuShown, handShown, goldifyShown;
	/**
	 * Auto-hide timer from the latest menu opening; hideJokerMenu cancels it.
	 */
	Timer menuTimer;
	// END JOKERS

	Qinza15 game;
	/**
	 * Hand wrappers over the current card views, recreated on each redraw so animateCards never
	 * works on stale views.
	 */
	CardsHand hand1, hand2;
	private TextView roundTxt;

	/**
	 * Values compared against game.getPlayerTurn() and passed to the game to identify each side.
	 */
	private static final int PLAYER_1 = 1;
	private static final int BOTTO = 2;
	/**
	 * Delay in milliseconds between the user's play and the opponent's reply.
	 */
	private static final long BOTTO_DURATION = 1700;

	/**
	 * Round shown to the user; starts at 1 and only nextRound increments it.
	 */
	private int round = 1;

	/**
	 * Order matters: views are looked up first because initGame calls animateRound, which uses
	 * roundTxt, and updateView needs the game created by initGame.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		lhand1 = (LinearLayout) findViewById(R.id.hand);
		lhandBotto = (LinearLayout) findViewById(R.id.handRobot);
		board = (BattleView) findViewById(R.id.board);
		score1 = (TextView) findViewById(R.id.score);
		scoreBotho = (TextView) findViewById(R.id.scoreRobot);
		roundTxt = (TextView) findViewById(R.id.round);
		initJokers();
		initGame();

		setTextFonts();
		updateView();
	}

	/**
	 * Looks up the joker icons, counters and titles, hides the titles and starts with the menu
	 * closed. menuTimer is still null here, so hideJokerMenu skips the cancel.
	 */
	private void initJokers() {
		jokerFreeze = (ImageView) findViewById(R.id.jocker_freeze);
		jokerTable = (ImageView) findViewById(R.id.jocker_table);
		jokerHand = (ImageView) findViewById(R.id.jocker_show_hand);
		jokerGoldify = (ImageView) findViewById(R.id.jocker_goldify);

		joker_freeze_number = (TextView) findViewById(R.id.jocker_freeze_number);
		joker_table_number = (TextView) findViewById(R.id.jocker_table_number);
		joker_hand_number = (TextView) findViewById(R.id.jocker_hand_number);
		joker_goldify_number = (TextView) findViewById(R.id.jocker_goldify_number);

		joker_freeze_title = (TextView) findViewById(R.id.jocker_freeze_title);
		joker_table_title = (TextView) findViewById(R.id.jocker_table_title);
		joker_hand_title = (TextView) findViewById(R.id.jocker_show_hand_title);
		joker_goldify_title = (TextView) findViewById(R.id.jocker_goldify_title);

		joker_freeze_title.setBackgroundColor(getResources().getColor(R.color.jokers_title_background_color));
		joker_table_title.setBackgroundColor(getResources().getColor(R.color.jokers_title_background_color));
		joker_hand_title.setBackgroundColor(getResources().getColor(R.color.jokers_title_background_color));
		joker_goldify_title.setBackgroundColor(getResources().getColor(R.color.jokers_title_background_color));

		joker_freeze_title.setVisibility(View.GONE);
		joker_table_title.setVisibility(View.GONE);
		joker_hand_title.setVisibility(View.GONE);
		joker_goldify_title.setVisibility(View.GONE);

		jokersMenu = (ImageView) findViewById(R.id.jocker_menu);
		layout_jokers_menu = (RelativeLayout) findViewById(R.id.layout_joker_menu);

		// Running the hide animation here slides the panel 100 dp off to the left at startup.
		hideJokerMenu();

		// The menu icon toggles the panel; menuShown tells which way to go.
		jokersMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuShown) {
					hideJokerMenu();
				} else {
					showJokerMenu();
				}
			}
		});

		// A joker tap only acts while the menu is open. The flip and counter refresh run whether
		// or not activation succeeded.
		jokerFreeze.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuShown) {
					activateJokerFreeze();

					flipCard(jokerFreeze);
					updateJokers();
				}
			}
		});
		jokerHand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while the opponent's hand is already face up.
				if (menuShown && !handShown) {
					activateJokerShowHand();

					flipCard(jokerHand);
					updateJokers();
				}
			}
		});
		jokerTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuShown) {
					activateJokerTable();

					flipCard(jokerTable);
					updateJokers();
				}
			}
		});
		jokerGoldify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while goldifyShown is true.
				if (menuShown && !goldifyShown) {
					activateJokerGoldify();

					flipCard(jokerGoldify);
					updateJokers();
				}
			}
		});
	}

	/**
	 * Plays the FlipAnimation on the given icon in reverse direction; purely visual.
	 */
	private void flipCard(View card) {
		FlipAnimation flipAnimation = new FlipAnimation(card);
		flipAnimation.reverse();
		card.startAnimation(flipAnimation);
	}

	/**
	 * Opens the panel: rotates the menu icon, slides the panel in with a bounce, fades the titles
	 * in, and arms a 5 s auto-hide.
	 */
	protected void showJokerMenu() {
		menuShown = true;

		// The default pivot is the view's top-left corner. fillAfter keeps the icon at 30 degrees
		// until hideJokerMenu rotates it back.
		Animation animation = new RotateAnimation(0, 30);
		animation.setFillAfter(true);
		animation.setDuration(500);

		jokersMenu.startAnimation(animation);

		// The slide starts 100 dp to the left: 150 px at density 1.5, 200 px at 2.0.
		float d = getResources().getDisplayMetrics().density;
		Animation tanim = new TranslateAnimation(-100 * d, 5f, 0f, 0f);
		tanim.setFillAfter(true);
		tanim.setDuration(1000);
		tanim.setInterpolator(this, android.R.interpolator.bounce);
		layout_jokers_menu.startAnimation(tanim);

		// Auto-hides after 5 s. TimerTask runs on a background thread, so the view change is
		// posted to the UI thread. Closing the menu cancels it.
		menuTimer = new Timer();
		menuTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				GameActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (menuShown)
							hideJokerMenu();
					}
				});
			}
		}, 5000);

		joker_freeze_title.setVisibility(View.VISIBLE);
		joker_table_title.setVisibility(View.VISIBLE);
		joker_hand_title.setVisibility(View.VISIBLE);
		joker_goldify_title.setVisibility(View.VISIBLE);

		// One AlphaAnimation instance is shared by all four titles. The 1000 ms offset matches the
		// slide duration, so the titles fade in as the panel arrives.
		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(1000);
		alpha.setFillAfter(true);
		alpha.setStartOffset(1000);

		joker_freeze_title.startAnimation(alpha);
		joker_table_title.startAnimation(alpha);
		joker_hand_title.startAnimation(alpha);
		joker_goldify_title.startAnimation(alpha);

	}

	/**
	 * Closes the panel: rotates the icon back, cancels the auto-hide timer, hides the titles at
	 * once and slides the panel out.
	 */
	protected void hideJokerMenu() {
		Animation animation = new RotateAnimation(30, 0);
		animation.setFillAfter(true);
		animation.setDuration(700);
		jokersMenu.startAnimation(animation);
		if (menuTimer != null)
			menuTimer.cancel();

		float d = getResources().getDisplayMetrics().density;
		Animation tanim = new TranslateAnimation(5f, -100 * d, 0f, 0f);
		tanim.setFillAfter(true);
		tanim.setDuration(1000);

		// Titles disappear immediately, while the panel is still sliding out.
		joker_freeze_title.setVisibility(View.GONE);
		joker_table_title.setVisibility(View.GONE);
		joker_hand_title.setVisibility(View.GONE);
		joker_goldify_title.setVisibility(View.GONE);

		layout_jokers_menu.startAnimation(tanim);
		// Cleared last. A timer callback that is already queued checks this flag and does nothing.
		menuShown = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		Utils.pushOpenScreenEvent(this, "BattleField");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		Utils.pushCloseScreenEvent(this, "BattleField");
	}

	/**
	 * Applies the same asset font to the round label, the scores and all joker counters and
	 * titles.
	 */
	private void setTextFonts() {

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/reno_casino_font.ttf");
		roundTxt.setTypeface(tf);
		score1.setTypeface(tf);
		scoreBotho.setTypeface(tf);

		joker_freeze_number.setTypeface(tf);
		joker_hand_number.setTypeface(tf);
		joker_table_number.setTypeface(tf);
		joker_goldify_number.setTypeface(tf);

		joker_freeze_title.setTypeface(tf);
		joker_hand_title.setTypeface(tf);
		joker_table_title.setTypeface(tf);
		joker_goldify_title.setTypeface(tf);
	}

	/**
	 * Creates the table with two names, the user first and the opponent second. It starts the game
	 * before any hand is read, then shows round 1.
	 */
	private void initGame() {
		game = new Qinza15();

		ArrayList<String> players = new ArrayList<String>();
		players.add("You  ");
		players.add("Botto");
		game.createTable(players);
		game.startGame();

		// display the current round number to the user
		animateRound();

	}

	/**
	 * Hands must be rebuilt before animateCards, because that method uses the hand1 and hand2
	 * wrappers just created. Passing false draws the opponent's cards face down and clears
	 * handShown.
	 */
	private void updateView() {

		updateHand1();
		updateHandRobot(false);
		updateBoard();
		updateScores();

		animateCards();
		updateTurnColor();

		updateJokers();
	}

	/**
	 * On the user's turn both transitions run forward; on the opponent's turn both run in reverse.
	 * Any other turn value leaves the colours unchanged.
	 */
	private void updateTurnColor() {
		// acquire backgrounds
		TransitionDrawable transition1 = (TransitionDrawable) score1.getBackground();
		TransitionDrawable transition2 = (TransitionDrawable) scoreBotho.getBackground();

		// update colors according to current turn
		if (game.getPlayerTurn() == PLAYER_1) {
			transition1.startTransition(500);
			transition2.startTransition(500);
		} else if (game.getPlayerTurn() == BOTTO) {
			transition2.reverseTransition(500);
			transition1.reverseTransition(500);
		}
	}

	/**
	 * Title colour priority: selected first, then none left, then normal.
	 */
	private void updateJokers() {

		// Freeze and table title colours follow the manager's active flags. Show-hand and goldify
		// colours follow this activity's own flags.
		JokerManager mgr = JokerManager.getInstance();
		joker_freeze_number.setText("" + mgr.getJokerNumber(TStates.JOKER_FREEZE));
		joker_table_number.setText("" + mgr.getJokerNumber(TStates.JOKER_TABLE));
		joker_hand_number.setText("" + mgr.getJokerNumber(TStates.JOKER_SHOW_HAND));
		joker_goldify_number.setText("" + mgr.getJokerNumber(TStates.JOKER_GOLDIFY));

		if (JokerManager.getInstance().isjFreeze()) {
			joker_freeze_title.setTextColor(getResources().getColor(R.color.jokers_selected_color));
		} else if (JokerManager.getInstance().getJokerNumber(TStates.JOKER_FREEZE) == 0) {
			joker_freeze_title.setTextColor(getResources().getColor(R.color.jokers_no_more_color));
		} else if (!JokerManager.getInstance().isjFreeze()) {
			joker_freeze_title.setTextColor(getResources().getColor(R.color.jokers_title_color));
		}

		if (JokerManager.getInstance().isjTable()) {
			joker_table_title.setTextColor(getResources().getColor(R.color.jokers_selected_color));
		} else if (JokerManager.getInstance().getJokerNumber(TStates.JOKER_TABLE) == 0) {
			joker_table_title.setTextColor(getResources().getColor(R.color.jokers_no_more_color));
		} else if (!JokerManager.getInstance().isjTable()) {
			joker_table_title.setTextColor(getResources().getColor(R.color.jokers_title_color));
		}

		if (handShown) {
			joker_hand_title.setTextColor(getResources().getColor(R.color.jokers_selected_color));
		} else if (JokerManager.getInstance().getJokerNumber(TStates.JOKER_SHOW_HAND) == 0) {
			joker_hand_title.setTextColor(getResources().getColor(R.color.jokers_no_more_color));
		} else {
			joker_hand_title.setTextColor(getResources().getColor(R.color.jokers_title_color));
		}

		if (goldifyShown) {
			joker_goldify_title.setTextColor(getResources().getColor(R.color.jokers_selected_color));
		} else if (JokerManager.getInstance().getJokerNumber(TStates.JOKER_GOLDIFY) == 0) {
			joker_goldify_title.setTextColor(getResources().getColor(R.color.jokers_no_more_color));
		} else {
			joker_goldify_title.setTextColor(getResources().getColor(R.color.jokers_title_color));
		}

	}

	/**
	 * Text is replaced only when the number changed; for example "12" against a new score of 12
	 * leaves the view untouched.
	 */
	private void updateScores() {
		Animation scaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f);
		scaleAnimation.setStartOffset(1000);
		scaleAnimation.setDuration(500);

		// The scale animation built above is never started, so changes appear without animation.
		String currentText = score1.getText().toString();
		String newText = "" + game.getScore(PLAYER_1);
		if (currentText.compareTo(newText) != 0) {
			score1.setText(newText);
		}

		currentText = scoreBotho.getText().toString();
		newText = "" + game.getScore(BOTTO);
		if (currentText.compareTo(newText) != 0) {
			scoreBotho.setText(newText);
		}
	}

	/**
	 * Rebuilds the battle view from the game's battle field and the cards in action, passing
	 * game.lastWin along with them.
	 */
	private void updateBoard() {

		// remove previous cards
		board.removeAllViewsInLayout();

		// display new cards
		List<Card> inAction = game.getCardsInAction();
		board.addViews(getDrawables(game.getBattleField()), getDrawables(inAction), game.lastWin);

		// play sound
		if (inAction.size() > 1)
			// sound of card catch by the winner
			SoundManager.playSound(this, R.raw.reussir_coup, 1000);
		if (game.getBattleField().size() == 0) {
			// end of turn (either win or loose) remove all battle field views
			board.invalidate();
		}
	}

	/**
	 * With true, the opponent's real cards are drawn; with false, only as many backs as the hand
	 * holds. The argument is also stored in handShown, so the next normal redraw turns the hand
	 * face down again.
	 */
	private void updateHandRobot(boolean using_joker_show) {
		handShown = using_joker_show;
		// remove previous cards
		lhandBotto.removeAllViewsInLayout();

		// get images for robot hand
		List<MImageView> cards;

		if (using_joker_show) {
			// use joker show hand, so get image for card
			cards = getDrawables(game.getPlayerCardsInHand(BOTTO));
		} else {
			cards = getDrawablesBack(game.getPlayerCardsInHand(BOTTO).size());
		}

		// add robot hand cards to view hierarchy
		for (MImageView card : cards)
			lhandBotto.addView(card);

		// refresh hands
		hand2 = new CardsHand(cards, 1);
		lhandBotto.invalidate();
	}

	/**
	 * Rebuilds the user's hand. Click listeners are attached only on the user's turn, so cards
	 * cannot be played otherwise.
	 */
	private void updateHand1() {
		// make sure old cards have been removed
		lhand1.removeAllViewsInLayout();

		final List<MImageView> list = getDrawables(game.getPlayerCardsInHand(PLAYER_1));

		// iterate through all cards in player 1's hand
		for (MImageView v : list) {

			// on click listener
			if (game.getPlayerTurn() == PLAYER_1) {
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The tapped view is found by identity in list. list has the same order as
						// the game's hand, so a tap on the third view gives i = 2 and plays the
						// card at index 2.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i) == v) {
								playCard(i, v);
								break;
							}
						}
					}
				});
			}

			// add view
			lhand1.addView(v);
		}

		// recreate hand logic
		hand1 = new CardsHand(list, 0);
		lhand1.invalidate();
	}

	/**
	 * Looks up every combination the chosen card can make and turns each into a row of card views
	 * for displayChoices.
	 */
	protected void playCard(int pos, View v) {
		// 1 - animate
		animatePlay(PLAYER_1, v);

		// 2 - get composition
		Card card = game.getPlayerCardsInHand(PLAYER_1).get(pos);
		final ArrayList<ArrayList<Card>> comps = game.getCombinations(card);

		// 3 - card combinaisons
		final ArrayList<ArrayList<MImageView>> content = new ArrayList<ArrayList<MImageView>>();

		// 4 - create card combinaisons
		for (ArrayList<Card> carts : comps) {
			// The cast holds because getDrawables builds an ArrayList.
			content.add((ArrayList<MImageView>) getDrawables(carts));
		}

		// 5 - display all choices
		displayChoices(content, card);
	}

	/**
	 * Sets a 40 x 60 dp card size; at density 2.0 that is 80 x 120 px, truncated to int.
	 */
	private void adaptMImageViewSize(MImageView new_card_image) {

		// density is used to adjust sizes for all screens
		float d = getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (40 * d), (int) (60.0 * d));
		new_card_image.setLayoutParams(layoutParams);

	}

	/**
	 * With several combinations, shows a modal dialog of one clickable row per combination.
	 * Otherwise it plays choice 0 at once. Both paths end with a redraw, the drop sound and the
	 * opponent's move.
	 */
	private void displayChoices(final ArrayList<ArrayList<MImageView>> content, final Card card) {
		if (content.size() > 1) {
			// they are several choices, ask player to choose
			// Show a dialog
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.choice_list);
			dialog.setTitle("Select cards..");

			final LinearLayout list = (LinearLayout) dialog.findViewById(R.id.choicelist);

			// draw the views
			for (int j = 0; j < content.size(); j++) {
				// add separation
				View v = new View(this);
				v.setBackgroundColor(0xFFAFEEEE);
				// A 3 px line separates the rows.
				list.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));

				final LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setClickable(true);

				// display a row in the list
				for (MImageView image : content.get(j)) {

					adaptMImageViewSize(image);

					image.setPadding(5, 5, 5, 5);

					// add to row
					ll.addView(image);
				}

				// add to choices
				final int k = j;
				ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						// play with choice k
						game.playCard(PLAYER_1, card, k);
						// refresh layout
						updateView();

						// no more cards
						if (game.getPlayerCardsInHand(PLAYER_1).size() == 0) {
							lhand1.invalidate();
						}
						// play sound
						playSound(R.raw.drop_card);
						playCardRobot();
					}
				});
				list.addView(ll);
			}

			// Not cancelable, so the user must pick a row; dismissing it otherwise would leave the
			// turn half played.
			dialog.setCancelable(false);
			// show dialog to the player
			dialog.show();
		} else {
			// we have no option, just play card
			game.playCard(PLAYER_1, card, 0);
			// refresh layout
			updateView();
			// no more cards
			if (game.getPlayerCardsInHand(PLAYER_1).size() == 0) {
				lhand1.invalidate();
			}
			// play sound
			playSound(R.raw.drop_card);
			playCardRobot();
		}
	}

	/**
	 * Schedules the opponent's move once after BOTTO_DURATION. Cancelling the timer inside run
	 * ends its thread, and the game and views are only touched on the UI thread.
	 */
	protected void playCardRobot() {
		// play robot
		final Timer timer = new Timer();
		// after BOTTO_DURATION this code will execute once:
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				GameActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// the player left the game meanwhile
						if (isFinishing())
							return;

						// playRobot returns an index into the opponent's hand, and getRobotChoice
						// picks which combination that card takes.
						int choosenCardIndex = game.playRobot(BOTTO);
						Card card = game.getPlayerCardsInHand(BOTTO).get(choosenCardIndex);
						game.playCard(BOTTO, card, game.getRobotChoice(BOTTO, card));

						playSound(R.raw.drop_card);

						// if no more cards
						if (game.getPlayerCardsInHand(BOTTO).size() == 0) {
							// The opponent plays second, so an empty opponent hand ends the round.
							// A false result from nextRound means there are no more rounds: an
							// active table joker may hand the win to the user, the leftover battle
							// field goes to lastWin, and the game ends.
							if (!game.nextRound()) {
								// if last round=>if joker table activated
								if (JokerManager.getInstance().isjTable())
									applyJokerTable();

								game.winBattleFieldInFavorOfPlayer(game.lastWin);
								endGame();
							} else {
								nextRound();
							}
						}

						// Runs on every path, so after a new round the freshly dealt hands are
						// drawn.
						updateView();
					}
				});
			}

		}, BOTTO_DURATION);
	}

	/**
	 * The activity keeps its own round count for display only; the game tracks rounds separately.
	 */
	private void nextRound() {
		round++;
		animateRound();
	}

	/**
	 * Grows the round label vertically from zero height with a bounce. The default pivot is the
	 * top edge.
	 */
	private void animateRound() {
		Animation scaleAnimation = new ScaleAnimation(1f, 1f, 0, 1f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setInterpolator(this, android.R.interpolator.bounce);

		roundTxt.setText("ROUND " + round);
		roundTxt.startAnimation(scaleAnimation);
	}

	/**
	 * After 2 s, opens the result screen with both scores as strings under "score1" and "score2".
	 * It finishes this activity so Back cannot return to a finished game.
	 */
	private void endGame() {

		final Timer timer = new Timer();
		// after 2s this code will execute once:
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				GameActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(GameActivity.this, WinLoseActivity.class);
						intent.putExtra("score1", "" + game.getScore(PLAYER_1));
						intent.putExtra("score2", "" + game.getScore(BOTTO));
						// clear the activities on top of the target
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
			}

		}, 2000);
	}

	// handle animation
	protected void animateCards() {
		// The side whose turn it is gets the zoomed hand; every turn other than the user's counts
		// as the opponent's.
		if (game.getPlayerTurn() == PLAYER_1) {
			hand1.animateZoom();
			hand2.animateZoomOut();
		} else {
			hand1.animateZoomOut();
			hand2.animateZoom();
		}
	}

	// builds the card-to-battle-view animation (not started)
	private void animatePlay(int player, View card) {
		if (player == PLAYER_1) {
			Animation trans = new TranslateAnimation(0, 0, 0, -findViewById(R.id.LinearLayout1).getWidth() / 2);
			trans.setDuration(1000);
		} else if (player == BOTTO) {
			Animation trans = new TranslateAnimation(0, 0, -findViewById(R.id.LinearLayout1).getWidth(), -findViewById(R.id.LinearLayout1).getWidth() / 2);
			trans.setDuration(1000);
		}
	}

	/**
	 * Builds one sized card view per card, in card order; an empty list gives an empty result.
	 */
	private List<MImageView> getDrawables(List<Card> cards) {
		List<MImageView> drawables = new ArrayList<MImageView>();
		CardsViewMgr cardAdapter = new CardsViewMgr(this);

		for (Card c : cards) {
			// get logical card drawable
			MImageView card_image = cardAdapter.getDrawableForCard(c);

			adaptMImageViewSize(card_image);

			drawables.add(card_image);
		}
		return drawables;
	}

	// helper method
	private List<MImageView> getDrawablesBack(int n) {
		List<MImageView> drawables = new ArrayList<MImageView>();
		CardsViewMgr cardAdapter = new CardsViewMgr(this);
		for (int i = 0; i < n; i++) {

			MImageView card_image = cardAdapter.getDrawableForCardBack();

			adaptMImageViewSize(card_image);

			drawables.add(card_image);
		}
		return drawables;
	}

	private void playSound(int soundID) {
		// Passes 0 as the third argument, while the capture sound in updateBoard passes 1000.
		SoundManager.playSound(this, soundID, 0);
	}

	/**
	 * On success, only animates the title; the table joker takes effect at the end of the last
	 * round in playCardRobot. On failure, a toast appears only when none are left or the joker is
	 * already active.
	 */
	private void activateJokerTable() {
		JokerManager mgr = JokerManager.getInstance();
		if (JokerManager.getInstance().activateJocker(TStates.JOKER_TABLE)) {
			animateSelectedJoker(TStates.JOKER_TABLE);
		} else {
			if (mgr.getJokerNumber(TStates.JOKER_TABLE) == 0) {
				noMoreJoker(TStates.JOKER_TABLE);
			} else if (mgr.isjTable()) {
				Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.joker_already_activated), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void noMoreJoker(int joker) {
		Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.joker_not_activated), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Setting lastWin to the user makes the following winBattleFieldInFavorOfPlayer call give the
	 * leftover cards to the user; one table joker is consumed.
	 */
	private void applyJokerTable() {
		if (JokerManager.getInstance().isjTable()) {
			// win battle field
			game.lastWin = PLAYER_1;
			JokerManager.getInstance().consumptJoker(TStates.JOKER_TABLE);
		}
	}

	/**
	 * Only flags the freeze joker and animates its title; no freeze effect is applied in this
	 * class.
	 */
	private void activateJokerFreeze() {
		JokerManager mgr = JokerManager.getInstance();
		if (JokerManager.getInstance().activateJocker(TStates.JOKER_FREEZE)) {
			animateSelectedJoker(TStates.JOKER_FREEZE);
		} else {
			if (mgr.getJokerNumber(TStates.JOKER_FREEZE) == 0) {
				noMoreJoker(TStates.JOKER_FREEZE);
			} else if (mgr.isjFreeze()) {
				Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.joker_already_activated), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Unlike the table joker, show-hand takes effect immediately after a successful activation.
	 */
	private void activateJokerShowHand() {
		JokerManager mgr = JokerManager.getInstance();
		if (mgr.activateJocker(TStates.JOKER_SHOW_HAND)) {
			animateSelectedJoker(TStates.JOKER_SHOW_HAND);
			applyJokerShowHand();
		} else {
			if (mgr.getJokerNumber(TStates.JOKER_SHOW_HAND) == 0) {
				noMoreJoker(TStates.JOKER_SHOW_HAND);
			} else if (mgr.isjShowHand()) {
				Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.joker_already_activated), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Consumes one joker, redraws the opponent's hand face up and zooms it. The cards stay visible
	 * only until the next updateView.
	 */
	private void applyJokerShowHand() {
		if (JokerManager.getInstance().isjShowHand()) {
			JokerManager.getInstance().consumptJoker(TStates.JOKER_SHOW_HAND);

			updateHandRobot(true);
			hand2.animateZoom();
		}
	}

	/**
	 * Goldify also takes effect immediately after a successful activation.
	 */
	private void activateJokerGoldify() {
		JokerManager mgr = JokerManager.getInstance();
		if (mgr.activateJocker(TStates.JOKER_GOLDIFY)) {
			animateSelectedJoker(TStates.JOKER_GOLDIFY);
			applyJokerGoldify();
		} else {
			if (mgr.getJokerNumber(TStates.JOKER_GOLDIFY) == 0) {
				noMoreJoker(TStates.JOKER_GOLDIFY);
			} else if (mgr.isjGoldify()) {
				Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.joker_already_activated), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Consumes one joker, changes the battle field cards, then redraws everything so the board
	 * shows the new cards.
	 */
	private void applyJokerGoldify() {
		if (JokerManager.getInstance().isjGoldify()) {
			// consume joker
			JokerManager.getInstance().consumptJoker(TStates.JOKER_GOLDIFY);
			// turn every battle field card into the 'O' suit
			goldifyTable();
			updateView();
		}
	}

	private void goldifyTable() {
		// Changes the type field on the Card objects in the list returned by the game, then hands
		// that list back through setBattleField.
		ArrayList<Card> battle = game.getBattleField();
		for (Card c : battle) {
			c.type = 'O';
		}
		game.setBattleField(battle);
	}

	/**
	 * Animates a title's text colour toward the selected colour over 1 s, but only while the
	 * manager reports that joker active.
	 */
	protected void animateSelectedJoker(int joker) {
		ObjectAnimator animation;

		// There is no case for goldify, so its title gets no colour animation here.
		switch (joker) {
		case TStates.JOKER_TABLE:
			if (JokerManager.getInstance().isjTable()) {
				animation = ObjectAnimator.ofInt(joker_table_title, "textColor", getResources().getColor(R.color.jokers_selected_color));
				animation.setDuration(1000);
				animation.start();
			}
			break;
		case TStates.JOKER_FREEZE:
			if (JokerManager.getInstance().isjFreeze()) {
				animation = ObjectAnimator.ofInt(joker_freeze_title, "textColor", getResources().getColor(R.color.jokers_selected_color));
				animation.setDuration(1000);
				animation.start();
			}
			break;

		case TStates.JOKER_SHOW_HAND:
			if (JokerManager.getInstance().isjShowHand()) {
				animation = ObjectAnimator.ofInt(joker_hand_title, "textColor", getResources().getColor(R.color.jokers_selected_color));
				animation.setDuration(1000);
				animation.start();
			}
			break;

		default:
			break;
		}
	}

}
