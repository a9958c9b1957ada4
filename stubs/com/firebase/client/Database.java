/*
 * Holds one in-memory tree per database root and replaces the tree with a copy on each write;
 * after every write it rereads each kept listener's query and posts to the main looper only those
 * whose value changed.
 */
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the Firebase stand-in (see Firebase): one database's tree and listeners. Nodes are
 * never changed in place: a write copies the maps on its path, so listeners and snapshots keep
 * the values they were given.
 */
class Database {

	static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Keys that are integers first, in numeric order, then the others as strings.
	 */
	static final Comparator<String> KEY_ORDER = new Comparator<String>() {
		@Override
		public int compare(String a, String b) {
			Integer x = asInt(a), y = asInt(b);
			if (x != null && y != null)
				return x.compareTo(y);
			if (x != null || y != null)
				return x != null ? -1 : 1;
			return a.compareTo(b);
		}
	};

	private static final Map<String, Database> DATABASES = new HashMap<String, Database>();

	AuthData auth;
	private Object tree;
	private final List<Registration> registrations = new ArrayList<Registration>();

	static synchronized Database of(String root) {
		Database database = DATABASES.get(root);
		if (database == null) {
			database = new Database();
			DATABASES.put(root, database);
		}
		return database;
	}

	static List<String> split(String path) {
		List<String> segments = new ArrayList<String>();
		for (String s : path.split("/"))
			if (!s.isEmpty())
				segments.add(s);
		return segments;
	}

	private static Integer asInt(String key) {
		try {
			return Integer.valueOf(key);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Object get(Object node, List<String> path) {
		for (String segment : path) {
			if (!(node instanceof Map))
				return null;
			node = ((Map<?, ?>) node).get(segment);
		}
		return node;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	synchronized void write(List<String> path, Object value) {
		tree = put(tree, path, 0, normalize(MAPPER.convertValue(value, Object.class)));
		for (Registration r : new ArrayList<Registration>(registrations))
			r.update();
	}

	/**
	 * The node with value set at path; null where it is left empty.
	 */
	private static Object put(Object node, List<String> path, int i, Object value) {
		if (i == path.size())
			return value;
		TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
		if (node instanceof Map)
			map.putAll((Map<String, Object>) node);
		Object child = put(map.get(path.get(i)), path, i + 1, value);
		if (child == null)
			map.remove(path.get(i));
		else
			map.put(path.get(i), child);
		return map.isEmpty() ? null : map;
	}

	/**
	 * Maps and lists become maps in key order (a list's keys are its indexes), whole numbers
	 * Long; empty maps are no value.
	 */
	private static Object normalize(Object value) {
		Map<String, Object> children = new LinkedHashMap<String, Object>();
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++)
				children.put("" + i, list.get(i));
		} else if (value instanceof Map) {
			children.putAll((Map<String, Object>) value);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return ((Number) value).longValue();
		} else {
			return value;
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
		for (Map.Entry<String, Object> e : children.entrySet()) {
			Object child = normalize(e.getValue());
			if (child != null)
				map.put(e.getKey(), child);
		}
		return map.isEmpty() ? null : map;
	}

	synchronized void listen(Query query, Object listener, boolean once) {
		if (auth == null) {
			final FirebaseError error = new FirebaseError(FirebaseError.PERMISSION_DENIED, "Permission denied");
			final Object l = listener;
			post(new Runnable() {
				@Override
				public void run() {
					if (l instanceof ValueEventListener)
						((ValueEventListener) l).onCancelled(error);
					else
						((ChildEventListener) l).onCancelled(error);
				}
			});
			return;
		}
		Registration r = new Registration(query, listener);
		if (!once)
			registrations.add(r);
		r.update();
	}

	synchronized void unlisten(Query query, Object listener) {
		for (Iterator<Registration> it = registrations.iterator(); it.hasNext();) {
			Registration r = it.next();
			if (r.listener == listener && r.query.path.equals(query.path)) {
				r.active = false;
				it.remove();
			}
		}
	}

	/**
	 * One listener on one query, with the value it was last told of.
	 */
	private class Registration {

		final Query query;
		final Object listener;
		volatile boolean active = true;
		private Object last;
		private boolean told;

		Registration(Query query, Object listener) {
			this.query = query;
			this.listener = listener;
		}

		/**
		 * Tells the listener of the value, when it is new to it.
		 */
		void update() {
			final Object now = query.read(tree);
			if (told && (now == null ? last == null : now.equals(last)))
				return;
			final Object before = last;
			last = now;
			told = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (!active)
						return;
					if (listener instanceof ValueEventListener)
						((ValueEventListener) listener).onDataChange(new DataSnapshot(query.key(), now));
					else
						tellChildren((ChildEventListener) listener, children(before), children(now));
				}
			});
		}

		private Map<String, Object> children(Object node) {
			return node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
		}

		/**
		 * Child listeners here get only added, changed and removed events, and a child whose place
		 * in the order changes never gets onChildMoved, unlike Firebase, which reports such moves.
		 */
		private void tellChildren(ChildEventListener l, Map<String, Object> before, Map<String, Object> now) {
			String previous = null;
			for (Map.Entry<String, Object> e : now.entrySet()) {
				DataSnapshot child = new DataSnapshot(e.getKey(), e.getValue());
				if (!before.containsKey(e.getKey()))
					l.onChildAdded(child, previous);
				else if (!e.getValue().equals(before.get(e.getKey())))
					l.onChildChanged(child, previous);
				previous = e.getKey();
			}
			for (Map.Entry<String, Object> e : before.entrySet())
				if (!now.containsKey(e.getKey()))
					l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
		}
	}
}
