package gameserver;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server, which is no part of the app. It watches WAITING_LIST under a
 * database root and pairs the players there two by two, in the order they came: it writes
 * games/{new key} with status NEW_ARENA, both players' names and scores and a shuffled deck of
 * the 40 cards, takes both off WAITING_LIST and sets users/{uid}/session to the game's key. It
 * reads through the process's sign-in, so it starts once the app has signed in.
 */
public class GameServer implements ChildEventListener {

	private static final char[] TYPES = { 'J', 'O', 'D', 'L' };
	private static final int[] NUMBERS = { 1, 2, 3, 4, 5, 6, 7, 10, 11, 12 };

	private final Firebase root;
	private final Map<String, DataSnapshot> waiting = new LinkedHashMap<String, DataSnapshot>();

	public GameServer(String rootUrl) {
		root = new Firebase(rootUrl);
	}

	public void start() {
		root.child("WAITING_LIST").addChildEventListener(this);
	}

	@Override
	public void onChildAdded(DataSnapshot player, String previousChildName) {
		waiting.put(player.getKey(), player);
		if (waiting.size() == 2) {
			List<DataSnapshot> pair = new ArrayList<DataSnapshot>(waiting.values());
			waiting.clear();
			createGame(pair);
		}
	}

	@Override
	public void onChildRemoved(DataSnapshot player) {
		waiting.remove(player.getKey());
	}

	private void createGame(List<DataSnapshot> pair) {
		Map<String, Object> players = new HashMap<String, Object>();
		for (DataSnapshot p : pair) {
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("name", p.child("name").getValue(String.class));
			info.put("score", p.child("score").getValue(Long.class));
			players.put(p.getKey(), info);
		}
		List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		for (char type : TYPES) {
			for (int number : NUMBERS) {
				Map<String, Object> card = new HashMap<String, Object>();
				card.put("number", number);
				card.put("type", "" + type);
				cards.add(card);
			}
		}
		Collections.shuffle(cards);

		Map<String, Object> game = new HashMap<String, Object>();
		game.put("status", "NEW_ARENA");
		game.put("players", players);
		game.put("cards", cards);
		Firebase gameRef = root.child("games").push();
		gameRef.setValue(game);
		for (DataSnapshot p : pair) {
			root.child("WAITING_LIST").child(p.getKey()).removeValue();
			root.child("users").child(p.getKey()).child("session").setValue(gameRef.getKey());
		}
	}

	@Override
	public void onChildChanged(DataSnapshot player, String previousChildName) {
	}

	@Override
	public void onChildMoved(DataSnapshot player, String previousChildName) {
	}

	@Override
	public void onCancelled(FirebaseError error) {
	}
}
