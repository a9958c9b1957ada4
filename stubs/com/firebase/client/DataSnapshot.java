package com.firebase.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase client's snapshot (see Firebase): the value at one place of the tree
 * when the event was raised. Children come in the tree's key order, or in a query's order.
 */
public class DataSnapshot {

	private final String key;
	private final Object value;

	DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public boolean exists() {
		return value != null;
	}

	public DataSnapshot child(String path) {
		List<String> segments = Database.split(path);
		return new DataSnapshot(segments.get(segments.size() - 1), Database.get(value, segments));
	}

	public Iterable<DataSnapshot> getChildren() {
		List<DataSnapshot> children = new ArrayList<DataSnapshot>();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
		}
		return children;
	}

	public <T> T getValue(Class<T> valueType) {
		return Database.MAPPER.convertValue(value, valueType);
	}
}
