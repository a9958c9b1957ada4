package com.firebase.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase client's query (see Firebase): a place in one database, optionally
 * ordered by a child's value and cut to its last children.
 */
public class Query {

	final Database database;
	final List<String> path;
	private final String orderBy;
	private final int limit;

	Query(Database database, List<String> path, String orderBy, int limit) {
		this.database = database;
		this.path = path;
		this.orderBy = orderBy;
		this.limit = limit;
	}

	public Query orderByChild(String childKey) {
		return new Query(database, path, childKey, limit);
	}

	/**
	 * The n children with the highest values of the ordering child, lowest first.
	 */
	public Query limitToLast(int n) {
		return new Query(database, path, orderBy, n);
	}

	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		database.listen(this, listener, false);
		return listener;
	}

	public void addListenerForSingleValueEvent(ValueEventListener listener) {
		database.listen(this, listener, true);
	}

	public ChildEventListener addChildEventListener(ChildEventListener listener) {
		database.listen(this, listener, false);
		return listener;
	}

	public void removeEventListener(ValueEventListener listener) {
		database.unlisten(this, listener);
	}

	public void removeEventListener(ChildEventListener listener) {
		database.unlisten(this, listener);
	}

	String key() {
		return path.isEmpty() ? null : path.get(path.size() - 1);
	}

	/**
	 * This query's value in the given tree.
	 */
	Object read(Object tree) {
		Object node = Database.get(tree, path);
		// A limit counts here only after orderByChild: with no ordering child the whole node comes
		// back, unlike Firebase, which still keeps the last n children in its default order.
		if (orderBy == null || !(node instanceof Map))
			return node;
		List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>(((Map<String, Object>) node).entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
			@Override
			public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
				int c = compareValues(Database.get(a.getValue(), Database.split(orderBy)),
						Database.get(b.getValue(), Database.split(orderBy)));
				return c != 0 ? c : Database.KEY_ORDER.compare(a.getKey(), b.getKey());
			}
		});
		if (limit > 0 && entries.size() > limit)
			entries = entries.subList(entries.size() - limit, entries.size());
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : entries)
			result.put(e.getKey(), e.getValue());
		return result;
	}

	/**
	 * Missing values first, then booleans, numbers, strings and objects.
	 */
	private static int compareValues(Object a, Object b) {
		int c = rank(a) - rank(b);
		if (c != 0)
			return c;
		if (a instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Comparable)
			return ((Comparable<Object>) a).compareTo(b);
		return 0;
	}

	private static int rank(Object v) {
		if (v == null)
			return 0;
		if (v instanceof Boolean)
			return 1;
		if (v instanceof Number)
			return 2;
		return v instanceof String ? 3 : 4;
	}
}
