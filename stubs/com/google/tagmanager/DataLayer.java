package com.google.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Tag Manager's data layer (see TagManager): keeps every push.
 */
public class DataLayer {

	/** Every map pushed, oldest first. */
	public final List<Map<String, Object>> pushed = new ArrayList<Map<String, Object>>();

	public synchronized void push(Map<String, Object> update) {
		pushed.add(update);
	}

	/**
	 * A map of the given keys and values, alternately.
	 */
	public static Map<String, Object> mapOf(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
