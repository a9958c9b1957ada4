package com.firebase.client;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Firebase Android client (com.firebase.client 2.x), whose hosted database and
 * sign-in servers can't be had here. It keeps one in-memory tree per database root (a URL's
 * scheme and host), shared by every Firebase object of the process, and does the database's work
 * on it: writes, listeners (called on the main thread, as Firebase does), ordered queries and
 * anonymous sign-in. As the database's rules ask, only a process that has signed in may read.
 */
public class Firebase extends Query {

	private static long lastPushTime;

	public Firebase(String url) {
		this(Database.of(root(url)), Database.split(URI.create(url).getPath()));
	}

	private Firebase(Database database, List<String> path) {
		super(database, path, null, 0);
	}

	private static String root(String url) {
		URI uri = URI.create(url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	public static void setAndroidContext(Context context) {
	}

	public Firebase child(String pathString) {
		List<String> childPath = new ArrayList<String>(path);
		childPath.addAll(Database.split(pathString));
		return new Firebase(database, childPath);
	}

	/**
	 * A child under a new unique key; keys made later sort after it.
	 */
	public Firebase push() {
		long time;
		synchronized (Firebase.class) {
			time = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
			lastPushTime = time;
		}
		String key = Long.toString(time, 36);
		return child("-" + "000000000000".substring(Math.min(12, key.length())) + key);
	}

	public String getKey() {
		return key();
	}

	/**
	 * Replaces the value here; null removes it.
	 */
	public void setValue(Object value) {
		database.write(path, value);
	}

	/**
	 * Writes each child given, leaving the others as they are.
	 */
	public void updateChildren(Map<String, Object> children) {
		for (Map.Entry<String, Object> e : children.entrySet())
			child(e.getKey()).setValue(e.getValue());
	}

	public void removeValue() {
		setValue(null);
	}

	public void authAnonymously(final AuthResultHandler handler) {
		final AuthData auth = new AuthData(UUID.randomUUID().toString());
		database.auth = auth;
		Database.post(new Runnable() {
			@Override
			public void run() {
				handler.onAuthenticated(auth);
			}
		});
	}

	public AuthData getAuth() {
		return database.auth;
	}

	public interface AuthResultHandler {

		void onAuthenticated(AuthData authData);

		void onAuthenticationError(FirebaseError error);
	}
}
