/*
 * Runs one online two-player match of a card game against a remote opponent. Game state lives in a
 * local Qinza15 and is kept in step through a Firebase database. onCreate draws a placeholder
 * table and watches the user's session value; once a session id arrives, the game node is read
 * once, the real table is built, and listeners are attached for moves, status, jokers and chat
 * under that game. Local plays and joker uses are applied to Qinza15 first and then pushed as new
 * children, while the listeners act only on children tagged with the opponent's player number.
 * updateView redraws hands, board, scores and joker labels from Qinza15 after each change, and
 * each exit passes through the overridden finish, which detaches the listeners.
 */
package com.lanrilin.carta.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import carta.Card;
import carta.Qinza15;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanrilin.carta.R;
import com.lanrilin.carta.views.BattleView;
import com.lanrilin.carta.views.CardsHand;
import com.lanrilin.carta.views.CardsViewMgr;
import com.lanrilin.carta.views.ImageAdapter;
import com.lanrilin.carta.views.MImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import managers.JokerManager;
import managers.SoundManager;

import models.TStates;

import tools.FlipAnimation;
import tools.Utils;

public class GameOnlineActivity extends Activity {
	
	/**
	 * Local rules engine. initGameWaiting fills it with a placeholder table, initGame(players,
	 * cards) replaces it with the real deal, and every update method reads from it.
	 */
	Qinza15 game;
	
	BattleView board;
	/**
	 * Wrappers over the two hands' card views, recreated on each updateHand1 and updateHandRobot
	 * call. animateCards uses them, so the hands must be redrawn before it runs.
	 */
	CardsHand hand1,hand2;
	
	LinearLayout lhand1,lhandBotto,waitingLayout;
	TextView score1,scoreBotho,waiting,roundTxt,playerName,bottoName,playerScore,bottoScore;
	/**
	 * Player numbers are 1-based positions in the players list read from the server.
	 * initGameFromFireGame reassigns both from the child order, so the defaults 1 and 2 hold only
	 * until the game snapshot is read. Because the fields are static, the values set there also
	 * remain for a later instance of this activity until they are overwritten.
	 */
	private static int PLAYER_1 = 1;
	private static int BOTTO = 2;
	/**
	 * Round counter shown as "ROUND n". It starts at 1 and only nextRound raises it.
	 */
	private int round = 1;

	
	/* JOKERS */
	
	ImageView jokerFreeze, jokerTable, jokerHand, jokerGoldify, playBotho;
	RelativeLayout layout_jokers_menu;
	TextView joker_freeze_number, joker_table_number, joker_hand_number, joker_goldify_number;
	TextView joker_freeze_title, joker_table_title, joker_hand_title, joker_goldify_title;
	ImageView jokersMenu;
	LinearLayout activeJokers;
	ImageView chat;
	/**
	 * menuShown tracks whether the joker panel is slid out and gates every joker button. handShown
	 * is true while the opponent's hand is face up, and updateView clears it through
	 * updateHandRobot(false).
	 */
	boolean menuShown,handShown,goldifyShown;
	/**
	 * Auto-close timer for the joker menu. showJokerMenu creates a new one on each opening and
	 * hideJokerMenu cancels it on each closing.
	 */
	Timer menuTimer;
	
	/** List of jokers in Server **/
	Firebase jokersRef;
	private ChildEventListener jokerEventListener;
	/**
	 * Set when the opponent's table joker arrives. From then on the last table goes to the
	 * opponent at game end, and the local table joker is refused.
	 */
	boolean tableJokerAlreadySet;
	
	/** Chat listener **/
	private ChildEventListener chatEventListener;
	Firebase chatRef;
	
	/**
	 * MY_ID comes from shared preferences, with an empty string if the key is absent. MY_SESSION
	 * stays null until the session listener receives a non-empty value; onBackPressed uses this to
	 * tell waiting from playing.
	 */
	String MY_ID,MY_SESSION;
	
	Firebase fireGame;
	Firebase userSessionRef;
	Firebase movesRef, statusRef;
	private ChildEventListener moveEventListener;
	private ValueEventListener sessionValueListener,statusEventListener;
	private ValueEventListener gameSingleEventListener;
	
	/**
	 * Set by resignTheGame, so the status listener does not show the opponent-resigned dialog when
	 * this device wrote RESIGNED_ARENA itself.
	 */
	private boolean endActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_main);

		Firebase.setAndroidContext(this);
		// Root reference of the backend. All data used here sits below it under games/<session>,
		// users/<id> and WAITING_LIST.
		fireGame = new Firebase("https://game-backend.example/");
		
		lhand1 = (LinearLayout) findViewById(R.id.hand);
		lhandBotto = (LinearLayout) findViewById(R.id.handRobot);
		board = (BattleView) findViewById(R.id.board);
		score1 = (TextView) findViewById(R.id.score);
		scoreBotho = (TextView) findViewById(R.id.scoreRobot);
		waiting = (TextView) findViewById(R.id.WaitingTxt);
		waitingLayout = (LinearLayout) findViewById(R.id.waiting_layout);
		// The waiting overlay stays up until the game snapshot has been read in
		// initGameFromFireGame.
		waitingLayout.setVisibility(View.VISIBLE);
		
		roundTxt = (TextView) findViewById(R.id.round);
		playerName = (TextView) findViewById(R.id.playerNameTxt);
		bottoName = (TextView) findViewById(R.id.bottoNameTxt);
		playerScore = (TextView) findViewById(R.id.playerScoreTxt);
		bottoScore = (TextView) findViewById(R.id.bottoScoreTxt);
		
		activeJokers = (LinearLayout) findViewById(R.id.activeJokers);
		chat = (ImageView) findViewById(R.id.chat);
		chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChatMenu();
			}
		});

		// Same preference file that resignTheGame updates with its resign counter.
		SharedPreferences sharedPref = getSharedPreferences("QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE);
		MY_ID = sharedPref.getString("MY_USER_ID", "");
		
		/**Start listening to current user sessions **/
		sessionValueListener = new ValueEventListener() {
			
			@Override
			public void onDataChange(DataSnapshot session) {
				String value = session.getValue(String.class);
				// A null or empty session means no match yet, so the player keeps waiting. Every
				// later non-empty value triggers another one-time read of that game.
				if (value != null && !value.equals("")) {
					MY_SESSION = value;
					initGameFromFireGame();
				}
			}
			
			@Override
			public void onCancelled(FirebaseError arg0) {
				// A cancelled session listener is treated as this player resigning.
				resignTheGame();
			}
		};
		
		userSessionRef = fireGame.child("users").child(MY_ID).child("session");
		// Attach a listener to the user's session reference
		userSessionRef.addValueEventListener(sessionValueListener);
		
		/** Display Waiting View **/
		
		initGameWaiting();
		
		
		/* JOKERS: init jokers params */
		initJokers();
		
		// Must follow initJokers, because it sets typefaces on the joker text views that
		// initJokers looks up.
		setTextFonts();

		// Draws the placeholder table from initGameWaiting, so hands and scores exist on screen
		// while waiting.
		updateView();
	}

	/**
	 * Opens the emoticon grid. Picking a cell closes the dialog and sends that cell's index; the
	 * icon is drawn later, when the chat listener sees the new entry.
	 */
	protected void showChatMenu() {
		final Dialog dialog = new Dialog(this, R.style.NewDialog);
		dialog.setContentView(R.layout.chat_dialog_view);
		GridView gridview = (GridView) dialog.findViewById(R.id.chat_grid);
		gridview.setAdapter(new ImageAdapter(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				dialog.dismiss();
				notifyChatIcon(position);
            }
        });
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/bubblegum_sans.ttf");
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setTypeface(tf);
		
		dialog.show();
	}
	
	/**
	 * Pushes {player, icon} under the chat node and draws nothing itself, because the chat
	 * listener also receives this device's own pushes. Before the game is loaded chatRef is null,
	 * so the tap is dropped.
	 */
	private void notifyChatIcon(int position) {
		/**Firebase chat object**/
		if (chatRef != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("player",PLAYER_1);
			map.put("icon",position);
			
			chatRef.push().setValue(map);
		}
	}
	
	/**
	 * Only indexes inside mThumbIds are drawn. Player number PLAYER_1 goes to the own emoticon
	 * slot, BOTTO to the opponent's, and any other number is ignored. Example: {player 2, icon 3}
	 * with PLAYER_1 = 1 shows mThumbIds[3] in the opponent slot.
	 */
	private void showChatIcon(int player, int position) {
		if (position >= 0 && position < ImageAdapter.mThumbIds.length) {
			int iconId = ImageAdapter.mThumbIds[position];
			ImageView image = null;
			if (player == PLAYER_1) {
				image = (ImageView)findViewById(R.id.emo_player);
			} else if (player == BOTTO) {
				image = (ImageView)findViewById(R.id.emo_botto);
			} else {
				return;
			}
			
			image.setImageResource(iconId);
			animateChatIcon(image);
		}
	}

	/**
	 * The icon unrolls downward from its top edge with a bounce over 0.7 s, because only height
	 * scales from 0 to 1. After 5 s it grows to 1.2x around the point (30 px, 30 px) while fading
	 * out in 0.3 s. Fill-after keeps it hidden until the next icon restarts the set.
	 */
	private void animateChatIcon(View icon) {
		// Start from smallest point
		Animation scaleAnimation = new ScaleAnimation(1, 1, 0, 1);
		scaleAnimation.setDuration(700);
		scaleAnimation.setInterpolator(this, android.R.interpolator.bounce);

		// After 5 sec, zoom in slightly while fading out
		ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, 30, 30);
		shrinkAnim.setDuration(300);
		shrinkAnim.setStartOffset(5000);
		shrinkAnim.setFillAfter(true);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setStartOffset(5000);
		alphaAnimation.setFillAfter(true);

		// false lets each child keep its own interpolator, so the bounce applies only to the first
		// scale.
		AnimationSet set = new AnimationSet(false);
		set.addAnimation(scaleAnimation);
		set.addAnimation(shrinkAnim);
		set.addAnimation(alphaAnimation);
		
		set.setFillAfter(true);
		
		icon.startAnimation(set);
	}
	
	/**
	 * Saturation 0 renders the button in greys. The button stays disabled until enableJokerMenu
	 * runs after the game snapshot arrives, which is also when jokersRef is set for
	 * pushJokerToServer.
	 */
	private void disableJokerMenu(){
		jokersMenu.setEnabled(false);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		jokersMenu.setColorFilter(filter);
	}
	
	/**
	 * Saturation 1 restores the drawable's original colours.
	 */
	private void  enableJokerMenu(){
		jokersMenu.setEnabled(true);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(1);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		jokersMenu.setColorFilter(filter);
	}
	
	/**
	 * Looks up the joker views, hides their titles, and starts with the menu disabled and closed.
	 * Each joker button acts only while the menu is open; the show-hand and goldify buttons are
	 * also ignored while their own flag is set.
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
		
		//set colors
		joker_freeze_title.setBackgroundColor(getResources().getColor(R.color.jokers_title_background_color));
		joker_table_title.setBackgroundColor(getResources().getColor(R.color.jokers_title_background_color));
		joker_hand_title.setBackgroundColor(getResources().getColor(R.color.jokers_title_background_color));
		joker_goldify_title.setBackgroundColor(getResources().getColor(R.color.jokers_title_background_color));
		joker_freeze_title.setVisibility(View.GONE);
		joker_table_title.setVisibility(View.GONE);
		joker_hand_title.setVisibility(View.GONE);
		joker_goldify_title.setVisibility(View.GONE);
		
		jokersMenu = (ImageView) findViewById(R.id.jocker_menu);
		disableJokerMenu();
		layout_jokers_menu = (RelativeLayout) findViewById(R.id.layout_joker_menu);
		// hideJokerMenu also slides the panel off-screen, so the menu starts hidden before the
		// first tap.
		hideJokerMenu();
		
		//set listeners
		jokersMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (menuShown) {
					hideJokerMenu();
				} else {
					showJokerMenu();
				}
			}
		});

		jokerFreeze.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(menuShown){
					activateJokerFreeze();
					// The flip and the label refresh run even when activation is refused, for
					// example with no jokers left.
					flipCard(jokerFreeze);
					updateJokers();
				}
			}
		});
		jokerHand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(menuShown && ! handShown){
					activateJokerShowHand();
					flipCard(jokerHand);
					updateJokers();
				}
			}
		});
		jokerTable.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(menuShown) {
					activateJokerTable();
					flipCard(jokerTable);
					updateJokers();
				}
			}
		});
		jokerGoldify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(menuShown && ! goldifyShown){
					activateJokerGoldify();
					flipCard(jokerGoldify);
					updateJokers();
				}
			}
		});

	}
	
	/**
	 * Plays FlipAnimation in reverse on the tapped joker card as feedback.
	 */
	private void flipCard(View card) {
		FlipAnimation flipAnimation = new FlipAnimation(card);
		flipAnimation.reverse();
		card.startAnimation(flipAnimation);
	}
	
	/**
	 * Rotates the button by 30 degrees and slides the panel in with a bounce over 1 s. The titles
	 * fade in after a 1 s delay, and an automatic close is scheduled for 5 s later.
	 */
	protected void showJokerMenu() {
		menuShown = true;
		Animation animation = new RotateAnimation(0, 30);
		animation.setFillAfter(true);
		animation.setDuration(500);
		jokersMenu.startAnimation(animation);

		float d = getResources().getDisplayMetrics().density;
		// The start position scales with screen density: at density 2 the panel starts 200 px left
		// of its place and ends at 5 px.
		Animation tanim = new TranslateAnimation(d * -100, 5, 0, 0);
		tanim.setFillAfter(true);
		tanim.setDuration(1000);
		tanim.setInterpolator(this, android.R.interpolator.bounce);
		layout_jokers_menu.startAnimation(tanim);
		
		
		// Hide the menu again after 5 seconds, unless it is closed before
		menuTimer = new Timer();
		// A TimerTask runs on a timer thread, so the close is posted to the UI thread. The
		// menuShown check skips it if the user has already closed the menu.
		menuTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (menuShown) {
							hideJokerMenu();
						}
					}
				});
			}
		}, 5000);


		
		//show title with animation
		joker_freeze_title.setVisibility(View.VISIBLE);
		joker_table_title.setVisibility(View.VISIBLE);
		joker_hand_title.setVisibility(View.VISIBLE);
		joker_goldify_title.setVisibility(View.VISIBLE);
		
		Animation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(1000);
		alpha.setFillAfter(true);
		alpha.setStartOffset(1000);
		joker_freeze_title.startAnimation(alpha);
		joker_table_title.startAnimation(alpha);
		joker_hand_title.startAnimation(alpha);
		joker_goldify_title.startAnimation(alpha);
	}
	
	/**
	 * Reverses showJokerMenu: rotates back from 30 degrees, cancels the pending auto-close, hides
	 * the titles and slides the panel back to 100 dp off the left edge.
	 */
	protected void hideJokerMenu() {
		Animation animation = new RotateAnimation(30, 0);
		animation.setFillAfter(true);
		animation.setDuration(700);
		jokersMenu.startAnimation(animation);
		if (menuTimer != null)
			menuTimer.cancel();

		float d = getResources().getDisplayMetrics().density;
		Animation tanim = new TranslateAnimation(5, d * -100, 0, 0);
		tanim.setFillAfter(true);
		tanim.setDuration(1000);
		
		//hide titles
		joker_freeze_title.setVisibility(View.GONE);
		joker_table_title.setVisibility(View.GONE);
		joker_hand_title.setVisibility(View.GONE);
		joker_goldify_title.setVisibility(View.GONE);
		layout_jokers_menu.startAnimation(tanim);
		menuShown = false;
	}

	
	/**
	 * Reads games/<MY_SESSION> once and builds the player list in child order plus the dealt
	 * cards. It then hides the waiting view, enables jokers, starts the table and attaches the
	 * live listeners. It must run only after MY_SESSION is set.
	 */
	private void initGameFromFireGame() {
		// Read the game data once
		gameSingleEventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot my_game) {

				/** Read players and dealt cards **/
				ArrayList<Card> cards = new ArrayList<Card>();
				ArrayList<String> players = new ArrayList<String>();
				// Each player's number is its 1-based position in this loop. Example: if the
				// second child is keyed by MY_ID, PLAYER_1 becomes 2 and the first child sets
				// BOTTO to 1. A missing score is shown as "-".
				for (DataSnapshot item : my_game.child("players").getChildren()) {
					String name = item.child("name").getValue(String.class);
					Long score = item.child("score").getValue(Long.class);
					players.add(name);
					if (item.getKey().equals(MY_ID)) {
						// ME
						PLAYER_1 = players.size();
						playerScore.setText((score == null) ? "-" : ""+score);
					} else {
						// ADV
						BOTTO = players.size();
						bottoScore.setText((score == null) ? "-" : ""+score);
					}
				}
				for (DataSnapshot item : my_game.child("cards").getChildren()) {
					// Each card needs a numeric number and a non-empty type string, of which only
					// the first character is kept. A missing number fails when the Long is unboxed
					// to long.
					Card card = new Card((int)(long)item.child("number").getValue(Long.class), item.child("type").getValue(String.class).charAt(0));
					cards.add(card);
				}
				
				/**init game **/
				
				waitingLayout.setVisibility(View.GONE);
				// Jokers become usable only now, just before setListenerToTurn creates jokersRef.
				enableJokerMenu();
				
				initGame(players,cards);
				
				/** set listeners **/
				setListenerToTurn();
			}

			@Override
			public void onCancelled(FirebaseError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.problem_connecting), Toast.LENGTH_LONG).show();
				resignTheGame();
			}
		};
		/**Start listening to a game object**/
		fireGame.child("games").child(MY_SESSION).addListenerForSingleValueEvent(gameSingleEventListener);
	}

	/**
	 * Attaches four listeners under the current game: moves, status, jokers and chat. Firebase
	 * child listeners first deliver every existing child and then each new one, so moves already
	 * stored are replayed into the local game in order.
	 */
	protected void setListenerToTurn() {
		moveEventListener = new ChildEventListener() {
			@Override
			public void onCancelled(FirebaseError arg0) {
				gameResigned();
			}

			@Override
			public void onChildAdded(DataSnapshot move, String arg1) {
				// Only the opponent's moves are applied. This device's own pushed moves also
				// arrive here and are skipped because their player is PLAYER_1. A move must hold
				// card/number, card/type and choice, the same fields playCard pushes.
				if (move.child("player").exists() && (move.child("player").getValue(Long.class) == BOTTO)) {
					Card playedCard = new Card((int)(long)move.child("card").child("number").getValue(Long.class), move.child("card").child("type").getValue(String.class).charAt(0));
					long choice = move.child("choice").getValue(Long.class);
					
					playCardBotto(playedCard, (int)choice);
				}
			}

			@Override
			public void onChildChanged(DataSnapshot move, String arg1) {
				// Same as add
				if (move.child("player").exists() && (move.child("player").getValue(Long.class) == BOTTO)) {
					// A changed move child goes through playCardBotto just like an added one.
					Card playedCard = new Card((int)(long)move.child("card").child("number").getValue(Long.class), move.child("card").child("type").getValue(String.class).charAt(0));
					long choice = move.child("choice").getValue(Long.class);
					
					playCardBotto(playedCard, (int)choice);
				}
			}

			@Override
			public void onChildMoved(DataSnapshot arg0, String arg1) {}
			@Override
			public void onChildRemoved(DataSnapshot arg0) {}
		};
			
		/**Start listening to a game moves object**/
		movesRef = fireGame.child("games").child(MY_SESSION).child("moves");
		movesRef.addChildEventListener(moveEventListener);
		
		/**Start listening to a game STATUS object**/
		statusEventListener = new ValueEventListener() {
			
			
			@Override
			public void onDataChange(DataSnapshot status) {
				String st = status.getValue(String.class);
				// A resignation written by the other device ends the game in this player's favour.
				// endActivity suppresses the dialog when this device resigned itself.
				if (!endActivity && "RESIGNED_ARENA".equals(st)) {
					gameResigned();
				}
			}
			
			@Override
			public void onCancelled(FirebaseError arg0) {
				resignTheGame();
			}
		};
		/**Start listening to a game status object**/
		statusRef = fireGame.child("games").child(MY_SESSION).child("status");
		statusRef.addValueEventListener(statusEventListener);
		
		/**Firebase jokers **/
		jokerEventListener = new ChildEventListener() {
			@Override
			public void onCancelled(FirebaseError arg0) {
				resignTheGame();
			}

			@Override
			public void onChildAdded(DataSnapshot jokerSnp, String arg1) {
				// Only the opponent's jokers are acted on. The toast and badge depend on the type,
				// and goldify also recolours the local battlefield so both devices hold the same
				// cards. An unknown type still adds a badge, with no image.
				if (jokerSnp.child("player").exists()) {
					long player = jokerSnp.child("player").getValue(Long.class);
					
					if (player == BOTTO) {
						int type = jokerSnp.child("type").getValue(Long.class).intValue();
						int jokerImg = 0;
						
						switch (type) {
							case TStates.JOKER_TABLE:
								Toast.makeText(getApplicationContext(), getString(R.string.opponent_activate_joker_table), Toast.LENGTH_SHORT).show();
								jokerImg = R.drawable.joker_last_table;
								// Remembered for the end-of-game table assignment and to refuse
								// the local table joker.
								tableJokerAlreadySet = true;
								break;
							case TStates.JOKER_FREEZE:
								Toast.makeText(getApplicationContext(), getString(R.string.opponent_activate_joker_freeze), Toast.LENGTH_SHORT).show();
								jokerImg = R.drawable.joker_round_passed;
								break;
							case TStates.JOKER_SHOW_HAND:
								Toast.makeText(getApplicationContext(), getString(R.string.opponent_activate_joker_show_hand), Toast.LENGTH_SHORT).show();
								jokerImg = R.drawable.joker_hand_1;
								break;
							case TStates.JOKER_GOLDIFY:
								Toast.makeText(getApplicationContext(), getString(R.string.opponent_activate_joker_goldify), Toast.LENGTH_SHORT).show();
								jokerImg = R.drawable.joker_gold;
								
								goldifyTable();
								updateView();
								break;
	
							default:
								break;
						}
						
						// jokerImg is still 0 here for an unknown type.
						showOpponentJoker(jokerImg);
					}
				}
			}

			@Override
			public void onChildChanged(DataSnapshot jokerSnp, String arg1) {
				
			}

			@Override
			public void onChildMoved(DataSnapshot arg0, String arg1) {}
			@Override
			public void onChildRemoved(DataSnapshot arg0) {}
		};
			
		/**Start listening to a game jokers object**/
		jokersRef = fireGame.child("games").child(MY_SESSION).child("jokers");
		jokersRef.addChildEventListener(jokerEventListener);
		
		/**Firebase chat **/
		chatEventListener = new ChildEventListener() {
			@Override
			public void onCancelled(FirebaseError arg0) {
				resignTheGame();
			}

			@Override
			public void onChildAdded(DataSnapshot chatSnp, String arg1) {
				// Both players' icons are drawn here, this device's own included, since
				// notifyChatIcon only pushes.
				if (chatSnp.child("player").exists()) {
					long player = chatSnp.child("player").getValue(Long.class);
					long icon = chatSnp.child("icon").getValue(Long.class);
					showChatIcon((int)player, (int)icon);
				}
			}

			@Override
			public void onChildChanged(DataSnapshot chatSnp, String arg1) {
				// Same as add
				if (chatSnp.child("player").exists()) {
					long player = chatSnp.child("player").getValue(Long.class);
					long icon = chatSnp.child("icon").getValue(Long.class);
					showChatIcon((int)player, (int)icon);
				}
			}

			@Override
			public void onChildMoved(DataSnapshot arg0, String arg1) {}
			@Override
			public void onChildRemoved(DataSnapshot arg0) {}
		};
			
		/**Start listening to a game chat object**/
		chatRef = fireGame.child("games").child(MY_SESSION).child("chat");
		chatRef.addChildEventListener(chatEventListener);
		
	}

	/**
	 * Adds a 40 by 60 dp badge to the active jokers row; at density 1.5 that is 60 by 90 px. Every
	 * badge fades in over 0.5 s. All except the last-table badge fade out again after 5 s and stay
	 * hidden through fill-after, while the last-table badge stays shown.
	 */
	protected void showOpponentJoker(int jokerImg) {
		ImageView joker = new ImageView(this);
		// 0 means no image, as passed by the joker listener for an unknown type.
		if (jokerImg != 0) {
			joker.setBackgroundResource(jokerImg);
		}
		
		float d = getResources().getDisplayMetrics().density;
		joker.setLayoutParams(new ViewGroup.LayoutParams((int) (40 * d), (int) (60 * d)));
		joker.setPadding(5, 0, 5, 0);

		// Fade in
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(500);
		
		// After 5 sec, fade out for other options than last table
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new DecelerateInterpolator());
		fadeOut.setDuration(500);
		fadeOut.setStartOffset(5000);
		
		// Create new AnimationSet to contain effects combo
		AnimationSet set = new AnimationSet(true);

		// Effects set
		set.addAnimation(fadeIn);
		if (jokerImg != R.drawable.joker_last_table) { // If not last table
			set.addAnimation(fadeOut);
		}

		set.setFillAfter(true);

		// Launch animation
		joker.startAnimation(set);

		// Show joker sign
		activeJokers.addView(joker);
		activeJokers.invalidate();
	}

	/**
	 * Shown when the opponent resigns or the moves listener is cancelled. The dialog cannot be
	 * dismissed without OK, which awards the remaining battlefield to this player and sends this
	 * player's score against "0" to the result screen.
	 */
	protected void gameResigned() {
		//Show alert
		final Dialog dialog = new Dialog(this, R.style.NewDialog);
		dialog.setContentView(R.layout.alert_dialog_resigned_view);
		dialog.setCancelable(false);
		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.game_resigned_title));
		TextView message = (TextView) dialog.findViewById(R.id.alert_message);
		message.setText(getString(R.string.game_resigned_message));
		Typeface tfm = Typeface.createFromAsset(getAssets(), "fonts/bubblegum_sans.ttf");
		title.setTypeface(tfm);
		message.setTypeface(tfm);
		Button ok = (Button) dialog.findViewById(R.id.alert_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(GameOnlineActivity.this,WinLoseOnlineActivity.class);
				game.winBattleFieldInFavorOfPlayer(PLAYER_1);
				intent.putExtra("score1", ""+game.getScore(PLAYER_1));
				intent.putExtra("score2", "0");
				intent.putExtra("YOU", ""+game.getPlayerName(PLAYER_1));
				intent.putExtra("BOTTO", ""+game.getPlayerName(BOTTO));
				
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// finish() already starts the launch activity, so the result screen started next
				// is placed on top of it.
				finish();
				startActivity(intent);
			}
		});
		dialog.show();
	}
	
	/**
	 * Each listener is removed only if its reference was created, so leaving while still waiting
	 * also passes through here. The launch activity is restarted before the activity itself
	 * finishes.
	 */
	@Override
	public void finish() {
		// Detach all Firebase listeners, then return to the launch activity
		if (userSessionRef != null) { userSessionRef.removeEventListener(sessionValueListener); }
		if (movesRef != null) { movesRef.removeEventListener(moveEventListener); }
		if (statusRef != null) { statusRef.removeEventListener(statusEventListener); }
		if (jokersRef != null) { jokersRef.removeEventListener(jokerEventListener); }
		if (chatRef != null) { chatRef.removeEventListener(chatEventListener); }
		
		// getLaunchIntentForPackage returns the intent that opens the app's main launcher
		// activity.
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		super.finish();
	}


	/**
	 * Sets up the game with the players and the cards read from the server.
	 */
	protected void initGame(ArrayList<String> players, ArrayList<Card> cards) {
		// The names are looked up with the 1-based PLAYER_1 and BOTTO assigned in
		// initGameFromFireGame, so those must be set before this runs.
		game = new Qinza15();
		game.createTableWithSpecificBoard(players, cards);
		
		/* set names */
		playerName.setText(players.get(PLAYER_1 - 1));
		bottoName.setText(players.get(BOTTO - 1));
		
		// startGame runs before the first redraw, so the hands and the turn exist when updateView
		// reads them.
		game.startGame();
		animateRound();
		updateView();
	}
	
	/**
	 * Builds a placeholder table with two "..." players, so updateView in onCreate has hands and
	 * scores to draw before the real deal arrives. initGame replaces it.
	 */
	protected void initGameWaiting() {
		game = new Qinza15();
		ArrayList<String> players = new ArrayList<String>();
		
		players.add(" ... ");
		players.add(" ... ");
		
		game.createTable(players);
		playerName.setText("...");
		bottoName.setText("...");
	}

	/**
	 * Screen open and close events are reported to analytics in onStart and onStop.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	    Utils.pushOpenScreenEvent(this,"BattleField Online");
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	    Utils.pushCloseScreenEvent(this,"BattleField Online");
	}

	/**
	 * Applies one font to the round, score, joker and waiting texts. The joker views must already
	 * have been looked up by initJokers.
	 */
	private void setTextFonts() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/lobster_regular.ttf");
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
		
		waiting.setTypeface(tf);
	}
	

	/**
	 * Builds a local table with fixed names "You" and "Botto" and starts it without reading the
	 * server.
	 */
	protected void initGame() {
		game = new Qinza15();
		ArrayList<String> players = new ArrayList<String>();
		players.add("You  ");
		players.add("Botto");
		game.createTable(players);

		game.startGame();
		
		animateRound();
	}

	/**
	 * The two hands are redrawn first because animateCards uses the CardsHand objects they create.
	 * updateHandRobot(false) also turns the opponent's cards face down again and clears handShown.
	 */
	private void updateView() {
		updateHand1();
		updateHandRobot(false);

		updateTurnColor();
		updateBoard();
		updateScores();
		animateCards();
		updateJokers();
		
	}

	/**
	 * Both score backgrounds must be TransitionDrawables. On this player's turn both run forward
	 * over 0.5 s; on the opponent's turn both run in reverse.
	 */
	private void updateTurnColor() {
		TransitionDrawable transition1 = (TransitionDrawable) score1.getBackground();
		TransitionDrawable transition2 = (TransitionDrawable) scoreBotho.getBackground();
        if(game.getPlayerTurn() == PLAYER_1){
        	transition1.startTransition(500);
			transition2.startTransition(500); 
        } else if (game.getPlayerTurn() == BOTTO) {
        	transition2.reverseTransition(500); 
        	transition1.reverseTransition(500);
        }
	}

	/**
	 * Shows each joker's count and colours its title. The selected colour is used while the joker
	 * is active (for hand and goldify, while their flag is set), the no-more colour at count 0,
	 * and the normal colour otherwise.
	 */
	private void updateJokers(){
		JokerManager mgr = JokerManager.getInstance();
		joker_freeze_number.setText(""+mgr.getJokerNumber(TStates.JOKER_FREEZE));
		joker_table_number.setText(""+mgr.getJokerNumber(TStates.JOKER_TABLE));
		joker_hand_number.setText(""+mgr.getJokerNumber(TStates.JOKER_SHOW_HAND));
		joker_goldify_number.setText(""+mgr.getJokerNumber(TStates.JOKER_GOLDIFY));
		
		//text color : selected/used-already/not-used
		if(JokerManager.getInstance().isjFreeze()){
			joker_freeze_title.setTextColor(getResources().getColor(R.color.jokers_selected_color));
		}
		else{
			if(JokerManager.getInstance().getJokerNumber(TStates.JOKER_FREEZE)==0){
				joker_freeze_title.setTextColor(getResources().getColor(R.color.jokers_no_more_color));
			}
			else if(!JokerManager.getInstance().isjFreeze()){
				joker_freeze_title.setTextColor(getResources().getColor(R.color.jokers_title_color));
			}
		}
			
		if(JokerManager.getInstance().isjTable()){
			joker_table_title.setTextColor(getResources().getColor(R.color.jokers_selected_color));
		}
		else{
			if(JokerManager.getInstance().getJokerNumber(TStates.JOKER_TABLE)==0){
				joker_table_title.setTextColor(getResources().getColor(R.color.jokers_no_more_color));
			}
			else if(!JokerManager.getInstance().isjTable()){
				joker_table_title.setTextColor(getResources().getColor(R.color.jokers_title_color));
			}
		}
			
		if(handShown){
			joker_hand_title.setTextColor(getResources().getColor(R.color.jokers_selected_color));
		}
		else{
			if(JokerManager.getInstance().getJokerNumber(TStates.JOKER_SHOW_HAND)==0){
				joker_hand_title.setTextColor(getResources().getColor(R.color.jokers_no_more_color));
			}
			else{
				joker_hand_title.setTextColor(getResources().getColor(R.color.jokers_title_color));
			}
		}
			
		if(goldifyShown){
			joker_goldify_title.setTextColor(getResources().getColor(R.color.jokers_selected_color));
		}
		else{
			if(JokerManager.getInstance().getJokerNumber(TStates.JOKER_GOLDIFY)==0){
				joker_goldify_title.setTextColor(getResources().getColor(R.color.jokers_no_more_color));
			}
			else{
				joker_goldify_title.setTextColor(getResources().getColor(R.color.jokers_title_color));
			}
		}
	}
	
	/**
	 * Each score text is rewritten only when it differs from the game's current value.
	 */
	private void updateScores() {
		Animation animation1 = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f);
		animation1.setStartOffset(1000);
		animation1.setDuration(500);
	
		String str = score1.getText().toString();
		String nstr = ""+game.getScore(PLAYER_1);
		if(str.compareTo(nstr)!=0){
			score1.setText(nstr);
		}
		str = scoreBotho.getText().toString();
		nstr = ""+game.getScore(BOTTO);
		if(str.compareTo(nstr)!=0){
			scoreBotho.setText(nstr);
		}
	}

	/**
	 * Redraws the board from the battlefield and the cards in action. direction is lastWin seen
	 * from this device: when this player is number 2 the numbers swap, so lastWin 1 gives 1%2+1 =
	 * 2 and lastWin 2 gives 2%2+1 = 1.
	 */
	private void updateBoard() {
		/* update display for table */
		board.removeAllViewsInLayout();
		List<Card> inAction = game.getCardsInAction();
		int direction;
        if(PLAYER_1 == 2) {
        	direction = game.lastWin%2+1;
        } else {
        	direction = game.lastWin;
        }
        board.addViews(getDrawables(game.getBattleField()),
        		getDrawables(inAction),
        		direction);
        // More than one card in action plays the capture sound.
        if(inAction.size()>1) {
        	SoundManager.playSound(this,R.raw.reussir_coup,1000);
        }
        
        if(game.getBattleField().size()==0){
        	board.invalidate();
        }
	}
	
	/**
	 * Shows the opponent's cards face up when visible is true, otherwise as the same number of
	 * card backs. visible is also stored in handShown.
	 */
	private void updateHandRobot(boolean visible) {
		handShown = visible;
		lhandBotto.removeAllViewsInLayout();
		List<MImageView> list2;
		if (visible) {
			list2 = getDrawables(game.getPlayerCardsInHand(BOTTO));
		} else {
			list2 = getDrawablesBack(game.getPlayerCardsInHand(BOTTO).size());
		}
		for (final MImageView card: list2) {
			lhandBotto.addView(card);
		}
		hand2 = new CardsHand(list2,1);
		lhandBotto.invalidate();
	}


	/**
	 * Taps are wired only on this player's turn, so the hand does nothing while the opponent is to
	 * move.
	 */
	private void updateHand1() {
		/* update display for hand PLAYER_1 */
		lhand1.removeAllViewsInLayout();
		final List<MImageView> list = getDrawables(game.getPlayerCardsInHand(PLAYER_1));
		for (final MImageView card: list) {
			if (game.getPlayerTurn() == PLAYER_1) {
				card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finds the tapped view's index by identity. getDrawables keeps hand
						// order, so this index matches getPlayerCardsInHand.
						for (int i = 0; i < list.size(); i ++) {
							if (list.get(i) == v) {
								playCard(i, v);
								break;
							}
						}
					}
				});
			}
			lhand1.addView(card);
		}
		hand1 = new CardsHand(list,0);
		lhand1.invalidate();
	}

	/**
	 * Plays hand card i: asks the game for every set of table cards this card can take and hands
	 * them to displayChoices.
	 */
	protected void playCard(int i, View view) {
		animatePlay(PLAYER_1, view);
		
		Card card = game.getPlayerCardsInHand(PLAYER_1).get(i);
		ArrayList<ArrayList<Card>> comps = game.getCombinations(card);
		
		ArrayList<ArrayList<MImageView>> content = new ArrayList<ArrayList<MImageView>>();
		for (ArrayList<Card> arrayList : comps) {
			content.add((ArrayList<MImageView>) getDrawables(arrayList));
		}
		displayChoices(content,card);
	}
	
	private void adaptMImageViewSize(MImageView image) {
		float d = getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(40*d), (int)(60*d));
		image.setLayoutParams(layoutParams);
	}

	/**
	 * With two or more combinations, a non-cancellable dialog lists them and the tapped row's
	 * index k becomes the choice; otherwise choice 0 is played at once. Either way the move is
	 * applied locally, round and game end are checked, the view is redrawn, and only then is
	 * {card, player, choice} pushed under moves.
	 */
	private void displayChoices(ArrayList<ArrayList< MImageView>> choices, final Card card) {
		if (choices.size()>1) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.choice_list);
			dialog.setTitle("Select cards..");
			LinearLayout list = (LinearLayout) dialog.findViewById(R.id.choicelist);
			
			for (int j=0; j<choices.size(); j++) {
				
				View ruler = new View(this);
		    	// Thin separator above each option row: ARGB colour, 3 px high.
		    	ruler.setBackgroundColor(0xFFAFEEEE);
		    	list.addView(ruler, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 3 ));
		    	
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setClickable(true);
				for (MImageView mImageView : choices.get(j)) {
					adaptMImageViewSize(mImageView);
					mImageView.setPadding(5, 5, 5, 5);
					ll.addView(mImageView);
				}
				// Final copy of j, so the listener sends the index of its own row.
				final int k = j;
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						game.playCard(PLAYER_1, card, k);
						// Both hands empty ends the deal. If nextRound reports no further deal,
						// the last table goes to the opponent if they played the table joker, else
						// to this player if their own table joker is active, else to lastWin. The
						// result screen follows after 2 s.
						if (game.getPlayerCardsInHand(BOTTO).size() == 0 && game.getPlayerCardsInHand(PLAYER_1).size() == 0) {
							if (!game.nextRound()) {
								if(tableJokerAlreadySet) {
									game.lastWin = BOTTO;
								} else if (JokerManager.getInstance().isjTable()) {
									applyJokerTable();
								}
								game.winBattleFieldInFavorOfPlayer(game.lastWin);
								endGame();
							} else {
								nextRound();
							}
						}
						updateView();
						if (game.getPlayerCardsInHand(PLAYER_1).size()==0) {
							lhand1.invalidate();
						}
						playSound(R.raw.drop_card);
						
						/**Firebase moves ; SEND TO SERVER **/
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("card",card);
						map.put("player",PLAYER_1);
						map.put("choice",k);
						
						fireGame.child("games").child(MY_SESSION).child("moves").push().setValue(map);
					}
				});
				list.addView(ll);
			}
			dialog.setCancelable(false);
			dialog.show();
		} else {
			// With one or no combination, choice 0 is played directly, with the same end-of-round
			// handling as the dialog path.
			game.playCard(PLAYER_1, card, 0);
			//check if we need next round or end game
			if (game.getPlayerCardsInHand(BOTTO).size() == 0 && game.getPlayerCardsInHand(PLAYER_1).size() == 0) {
				if (!game.nextRound()) {
					if(tableJokerAlreadySet) {
						game.lastWin = BOTTO;
					} else if (JokerManager.getInstance().isjTable()) {
						applyJokerTable();
					}
					game.winBattleFieldInFavorOfPlayer(game.lastWin);
					endGame();
				} else {
					nextRound();
				}
			}
			updateView();
			if (game.getPlayerCardsInHand(PLAYER_1).size()==0) {
				lhand1.invalidate();
			}
			playSound(R.raw.drop_card);

			/**Firebase moves ; SEND TO SERVER **/
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("card",card);
			map.put("player",PLAYER_1);
			map.put("choice",0);
			
			fireGame.child("games").child(MY_SESSION).child("moves").push().setValue(map);
		}	
	}
	
	/**
	 * Applies an opponent move received from the server, with the same end-of-round and
	 * end-of-game handling as playCard, then redraws.
	 */
	protected void playCardBotto(Card card, int choice) {
		
		game.playCard(BOTTO, card, choice);
		playSound(R.raw.drop_card);
		
		//check if we need next round or end game
		if (game.getPlayerCardsInHand(BOTTO).size() == 0 && game.getPlayerCardsInHand(PLAYER_1).size() == 0) {
			if (!game.nextRound()) {
				if(tableJokerAlreadySet) {
					game.lastWin = BOTTO;
				} else if (JokerManager.getInstance().isjTable()) {
					applyJokerTable();
				}
				game.winBattleFieldInFavorOfPlayer(game.lastWin);
				endGame();
			} else {
				nextRound();
			}
		}
		updateView();
		
	}

	private void nextRound() {
		round++;
		animateRound();
	}

	/**
	 * Shows "ROUND n" growing down from its top edge with a bounce over 1 s.
	 */
	private void animateRound() {
		Animation scaleAnimation = new ScaleAnimation(1, 1, 0, 1);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setInterpolator(this, android.R.interpolator.bounce);
		roundTxt.setText("ROUND "+ round);
		roundTxt.startAnimation(scaleAnimation);
	}

	/**
	 * Waits 2 s so the last move stays visible, then opens the result screen on the UI thread with
	 * both scores and names. The timer cancels itself so its thread ends after this single run.
	 */
	private void endGame() {

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				timer.cancel();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent(GameOnlineActivity.this, WinLoseOnlineActivity.class);
						intent.putExtra("score1", ""+game.getScore(PLAYER_1));
						intent.putExtra("score2", ""+game.getScore(BOTTO));
						intent.putExtra("YOU", ""+game.getPlayerName(PLAYER_1));
						intent.putExtra("BOTTO", ""+game.getPlayerName(BOTTO));
						
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						finish();
						startActivity(intent);
						
					}
				});
			}
		},2*1000);
	}

	/**
	 * Any turn other than PLAYER_1's counts as the opponent's, so that hand gets the zoom.
	 */
	protected void animateCards() {
		/**
		 * Zoom the hand of the player whose turn it is
		 */
		if (game.getPlayerTurn() == PLAYER_1) {
			hand1.animateZoom();
			hand2.animateZoomOut();
		} else {
			hand1.animateZoomOut();
			hand2.animateZoom();
		}
	}

	private void animatePlay(int forPlayer, View view) {
		if (forPlayer == PLAYER_1) {
			Animation animation = new TranslateAnimation(0, 0, 0, -findViewById(R.id.LinearLayout1).getWidth()/2);
			animation.setDuration(1000);
		} else if (forPlayer == BOTTO) {
			Animation animation = new TranslateAnimation(0, 0, -findViewById(R.id.LinearLayout1).getWidth(), -findViewById(R.id.LinearLayout1).getWidth()/2);
			animation.setDuration(1000);
		}
	}

	/**
	 * Maps cards to card views sized 40 by 60 dp, in the same order as the input list.
	 */
	private List<MImageView> getDrawables(List<Card> cards) {
		List<MImageView> list = new ArrayList<MImageView>();
		
		CardsViewMgr mgr = new CardsViewMgr(this);
		for (Card card : cards) {
			MImageView image = mgr.getDrawableForCard(card);
			adaptMImageViewSize(image);
			list.add(image);
		}
		return list;
	}
	
	/**
	 * Makes size face-down views at the same 40 by 60 dp.
	 */
	private List<MImageView> getDrawablesBack(int size) {
		List<MImageView> list = new ArrayList<MImageView>();
		
		CardsViewMgr mgr = new CardsViewMgr(this);
		for(int i=0;i<size;i++) {
			MImageView image = mgr.getDrawableForCardBack();
			adaptMImageViewSize(image);
			list.add(image);
		}
		return list;
	}
	
	private void playSound(int sound) {
		SoundManager.playSound(this, sound, 0);
	}
	
	/**
	 * The table joker's effect is applied only at game end, in applyJokerTable; here it is only
	 * activated, animated and pushed.
	 */
	private void activateJokerTable(){
		JokerManager mgr = JokerManager.getInstance();
		// && short-circuits, so activateJocker is not called at all once the opponent has played
		// their table joker.
		if(!tableJokerAlreadySet && JokerManager.getInstance().activateJocker(TStates.JOKER_TABLE)){
			animateSelectedJoker(TStates.JOKER_TABLE);
			pushJokerToServer(TStates.JOKER_TABLE);
		}
		else if(tableJokerAlreadySet){
			Toast.makeText(getApplicationContext(),
					getString(R.string.joker_already_activated_opponent), Toast.LENGTH_SHORT)
					.show();
		}
		else if(mgr.getJokerNumber(TStates.JOKER_TABLE)==0){
			noMoreJoker(TStates.JOKER_TABLE);
		}
		else if(mgr.isjTable()){
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.joker_already_activated), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	private void noMoreJoker(int joker){
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.joker_not_activated), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * At game end, an active table joker makes this player the taker of the last table and
	 * consumes one table joker.
	 */
	private void applyJokerTable() {
		if(JokerManager.getInstance().isjTable()){
			game.lastWin = PLAYER_1;
			JokerManager.getInstance().consumptJoker(TStates.JOKER_TABLE);
		}
	}

	/**
	 * Freeze is only activated, animated and pushed here; nothing else on this device changes.
	 */
	private void activateJokerFreeze(){
		JokerManager mgr = JokerManager.getInstance();
		if(JokerManager.getInstance().activateJocker(TStates.JOKER_FREEZE)){
			animateSelectedJoker(TStates.JOKER_FREEZE);
			pushJokerToServer(TStates.JOKER_FREEZE);
		}
		else if(mgr.getJokerNumber(TStates.JOKER_FREEZE)==0){
			noMoreJoker(TStates.JOKER_FREEZE);
		}
		else if(mgr.isjFreeze()){
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.joker_already_activated), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Pushes {type, player} under jokers. The opponent's joker listener acts on it, while this
	 * device's own listener skips it because player is PLAYER_1.
	 */
	private void pushJokerToServer(int joker) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type",joker);
		map.put("player",PLAYER_1);
		
		jokersRef.push().setValue(map);
	}

	private void activateJokerShowHand(){
		JokerManager mgr = JokerManager.getInstance();
		if(mgr.activateJocker(TStates.JOKER_SHOW_HAND)){
			animateSelectedJoker(TStates.JOKER_SHOW_HAND);
			// The effect is applied locally before the joker is announced to the server.
			applyJokerShowHand();
			pushJokerToServer(TStates.JOKER_SHOW_HAND);
		}
		else if(mgr.getJokerNumber(TStates.JOKER_SHOW_HAND)==0){
			noMoreJoker(TStates.JOKER_SHOW_HAND);
		}
		else if(mgr.isjShowHand()){
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.joker_already_activated), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Consumes one show-hand joker and turns the opponent's hand face up. The next updateView
	 * turns it face down again.
	 */
	private void applyJokerShowHand() {
		if(JokerManager.getInstance().isjShowHand()){
			JokerManager.getInstance().consumptJoker(TStates.JOKER_SHOW_HAND);
			updateHandRobot(true);
			hand2.animateZoom();
		}
	}
	
	private void activateJokerGoldify(){
		JokerManager mgr = JokerManager.getInstance();
		if(mgr.activateJocker(TStates.JOKER_GOLDIFY)){
			animateSelectedJoker(TStates.JOKER_GOLDIFY);
			applyJokerGoldify();
			pushJokerToServer(TStates.JOKER_GOLDIFY);
		}
		else if(mgr.getJokerNumber(TStates.JOKER_GOLDIFY)==0){
			noMoreJoker(TStates.JOKER_GOLDIFY);
		}
		else if(mgr.isjGoldify()){
			Toast.makeText(getApplicationContext(), 
					getResources().getString(R.string.joker_already_activated), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Consumes one goldify joker, recolours the battlefield and redraws. The opponent applies the
	 * same change when the pushed joker arrives.
	 */
	private void applyJokerGoldify(){
		if(JokerManager.getInstance().isjGoldify()){
			JokerManager.getInstance().consumptJoker(TStates.JOKER_GOLDIFY);
			goldifyTable();
			updateView();
		}
	}
	
	/**
	 * Sets each battlefield card's type to 'O' and hands the list back through setBattleField.
	 */
	private void goldifyTable() {
		ArrayList<Card> bf = game.getBattleField();
		for (Card card : bf) {
			card.type = 'O';
		}
		game.setBattleField(bf);
	}
	
	/**
	 * Animates the title colour toward the selected colour over 1 s for table, freeze and show
	 * hand; goldify has no case here.
	 */
	protected void animateSelectedJoker(int joker)
	{
		switch(joker){
		case TStates.JOKER_TABLE:
			//if table activated set title in the selected color
			if(JokerManager.getInstance().isjTable()){
				@SuppressWarnings("deprecation")
				ObjectAnimator animation = ObjectAnimator.ofInt(joker_table_title,
		                "textColor",getResources().getColor(R.color.jokers_selected_color));
				animation.setDuration(1000);
				animation.start();
				}
			break;
			
		case TStates.JOKER_FREEZE:
			//if freeze activated set title in the selected color
			if(JokerManager.getInstance().isjFreeze()){
				@SuppressWarnings("deprecation")
				ObjectAnimator animation = ObjectAnimator.ofInt(joker_freeze_title,
		                "textColor",getResources().getColor(R.color.jokers_selected_color));
				animation.setDuration(1000);
				animation.start();
			}
			break;
			
		case TStates.JOKER_SHOW_HAND:
			//if hand activated set title in the selected color
			if(JokerManager.getInstance().isjShowHand()){
				@SuppressWarnings("deprecation")
				ObjectAnimator animation = ObjectAnimator.ofInt(joker_hand_title,
		                "textColor",getResources().getColor(R.color.jokers_selected_color));
				animation.setDuration(1000);
				animation.start();
			}
			break;
		}
	}
	
	/**
	 * Marks the exit as this device's own and writes RESIGNED_ARENA, which fires the opponent's
	 * status listener. It also raises the local resign counter by one (3 becomes 4) and commits
	 * synchronously. It does not leave the screen by itself.
	 */
	private void resignTheGame(){
		endActivity = true;
		fireGame.child("games").child(MY_SESSION).child("status").setValue("RESIGNED_ARENA");
		
		SharedPreferences sharedPref = getSharedPreferences(
				"QUINZA_GAME_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		int res = sharedPref.getInt("STATS_RESIGNED", 0);
		res++; //increase
		editor.putInt("STATS_RESIGNED", res);
		editor.commit();  
	}

	/**
	 * Asks for confirmation before leaving. Without a session the player is only queued, so the
	 * WAITING_LIST entry is removed; with a session the game is resigned. Both paths end in
	 * finish, which detaches the listeners.
	 */
	@Override
	public void onBackPressed() {
		
		final Dialog dialog = new Dialog(this, R.style.NewDialog);
		dialog.setTitle(null);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.alert_dialog_view);
		TextView message = (TextView) dialog.findViewById(R.id.alert_message);
		message.setText(getString(R.string.exit_game_message));
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/bubblegum_sans.ttf");
		message.setTypeface(tf);
		
		Button ok = (Button) dialog.findViewById(R.id.alert_ok);
		Button cancel = (Button) dialog.findViewById(R.id.alert_cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (MY_SESSION == null || MY_SESSION.equals("")) {
					//Waiting list
					fireGame.child("WAITING_LIST").child(MY_ID).removeValue();
					Utils.pushQuitTypeEvent(GameOnlineActivity.this, "WAITING", 0);
				} else {
					//User wants to resign the game
					resignTheGame();
					Utils.pushQuitTypeEvent(GameOnlineActivity.this, "PLAYING", 0);
				}
				finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();           
	}
	
}
